package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * Answer of xigua/init/config, the start-up settings.
 */
public class InitConfigBean extends BaseRespBean {
    public Data data;

    /**
     * The initial values are the defaults used until the first answer, and for fields it lacks.
     */
    public static class Data {
        /**
         * 1 is msdk, anything else AnyThink.
         */
        public int mediation = 1;
        public boolean biddingOpen;
        public List<AdRule> forceCfgs;
        public String insertionConfig = "";
        public int withdrawMode;
        public int withdrawLimit;
        public int withdrawSecondLimit = 80;
        public int dramaFreeLimit = 5;
        public int unLockLimit = 3;
        /**
         * Seconds.
         */
        public int dramaCirclePeriod = 30;
        public long recommendDramaId;
        public boolean moreWd;
        public boolean optimizePop;
        /**
         * Ad cooldown in seconds.
         */
        public int adCd = 30;
    }
}
