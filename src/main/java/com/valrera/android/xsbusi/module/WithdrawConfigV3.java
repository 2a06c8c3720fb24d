/*
 * Puts WithdrawConfigBean under data, beside the common response fields of BaseRespBean.
 */
package com.valrera.android.xsbusi.module;

/**
 * Answer of xigua/rewardExplain/v1.
 */
public class WithdrawConfigV3 extends BaseRespBean {
    public WithdrawConfigBean data;
}
