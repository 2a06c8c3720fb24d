/*
 * Plain holder for a withdraw tip's expiry, text, style type and pbMax.
 */
package com.evnerex.android.qmshua.busi.view;

public class WithdrawTip {
    public long expiredTime;//过期时间
    public String value;
    public int type;//样式
    public int pbMax;
}
