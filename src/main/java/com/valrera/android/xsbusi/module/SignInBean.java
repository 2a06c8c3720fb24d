/*
 * The body of SignInResult: a day count, today's sign flag and the SignInItem days.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class SignInBean {
    public int allDays;
    public boolean isTodaySign;
    public List<SignInItem> rewardConfList;
}
