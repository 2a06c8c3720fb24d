package com.valrera.android.xsbusi.module;

/**
 * Answer of base/tv/config/v4.
 */
public class RedPacketConfigV2 extends BaseRespBean {
    public Data data;

    public static class Data {
        /**
         * Levels up to this one use a full-screen video for the extra reward.
         */
        public int fullvideo;
        /**
         * Seconds a full-screen video must run to earn the extra reward.
         */
        public int playTime;
        /**
         * Achievement task rewards, indexed by taskId.
         */
        public float[] achiveTaskReward;
    }
}
