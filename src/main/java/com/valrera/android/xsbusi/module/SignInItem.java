package com.valrera.android.xsbusi.module;

/**
 * One day of the sign-in week. status 0 is not yet claimable, 1 claimable, other values claimed.
 */
public class SignInItem {
    public String cashBetween;
    public int status;
}
