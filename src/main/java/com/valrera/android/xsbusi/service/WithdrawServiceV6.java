package com.valrera.android.xsbusi.service;

/**
 * Only the expiry flag of the second withdraw config is part of this build; reward paths set it
 * when the balance changes while more withdraw tiers are on.
 */
public class WithdrawServiceV6 {
    public static volatile boolean isExpired = true;
}
