package com.valrera.android.xsbusi.module;

/**
 * Answer of a reward request: the amount won and the new balance.
 */
public class RedPacketGetResult extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        public String balance;
    }
}
