/*
 * The answer body of the two red packet endpoints sits under data: an anti tag, status and level
 * fields, and the amount as text.
 */
package com.valrera.android.xsbusi.module;

/**
 * Answer of xigua/gate/reportV1 and xigua/redpack/task/show.
 */
public class RedPacketValue extends BaseRespBean {
    public Data data;

    public static class Data {
        public int antiTag;
        public boolean huanChongStatus;
        public int nextLevelTitleCount;
        public int level;
        public String amount;
    }
}
