package com.valrera.android.sdk.mediation.topon;

/**
 * The second AnyThink reward video slot: the first one's flow on its own placement.
 */
public class ATADRewardManager2 extends ATADRewardManager {
    private static ATADRewardManager2 adManager;

    public static ATADRewardManager2 getInstance() {
        if (adManager == null) {
            adManager = new ATADRewardManager2();
        }
        return adManager;
    }

    @Override
    protected String getPlacementId() {
        return "YOUR_TOPON_REWARD2_PLACEMENT_ID";
    }

    @Override
    public String getVideoType() {
        return "ATReward2";
    }
}
