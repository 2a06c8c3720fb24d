/*
 * One row of the withdraw history: status, message, date and amount, kept as sent.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawRecord {
    public int status;
    public String msg;
    public String date;
    public String amount;
}
