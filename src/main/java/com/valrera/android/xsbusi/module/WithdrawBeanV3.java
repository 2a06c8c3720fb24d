package com.valrera.android.xsbusi.module;

/**
 * Answer of withdraw: the balance left.
 */
public class WithdrawBeanV3 extends BaseRespBean {
    public Data data;

    public static class Data {
        public String balance;
    }
}
