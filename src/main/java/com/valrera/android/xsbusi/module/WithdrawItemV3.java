package com.valrera.android.xsbusi.module;

/**
 * One withdraw tier. type 1 is count-limited (residue uses left, daysUp 1 = daily), type 2 a
 * balance tier.
 */
public class WithdrawItemV3 {
    public int id;
    public String balance;
    public int type;
    public int residue;
    public int daysUp;
    public boolean isLuckWithdraw;
    public String tipBar1;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
}
