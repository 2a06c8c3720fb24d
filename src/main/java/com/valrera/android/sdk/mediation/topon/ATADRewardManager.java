/*
 * Wraps an AnyThink rewarded-video placement as a video slot for the shared ATADVideoManager flow.
 * createAd builds the ad on getPlacementId, so a subclass reuses all the callbacks on its own
 * placement, and loadAd and showAd need createAd to have run first. Callbacks forward to the base
 * hooks, except onReward, which only records the reward for the close to report.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

/**
 * AnyThink reward video slot.
 */
public class ATADRewardManager extends ATADVideoManager {
    private static ATADRewardManager adManager;
    private ATRewardVideoAd rewardVideoAd;
    /**
     * Whether the current showing earned a reward; reset in showAd and read when the video closes.
     */
    private boolean rewarded;

    public static ATADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new ATADRewardManager();
        }
        return adManager;
    }

    /**
     * ATADRewardManager2 overrides this to use its own placement.
     */
    protected String getPlacementId() {
        return "YOUR_TOPON_REWARD_PLACEMENT_ID";
    }

    @Override
    protected void createAd(Activity activity) {
        rewardVideoAd = new ATRewardVideoAd(activity, getPlacementId());
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                onAdLoaded();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                onAdLoadFailed(error);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo info) {
                onAdPlayStart(info);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo info) {
                onAdPlayFailed(error);
            }

            @Override
            public void onReward(ATAdInfo info) {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo info) {
                // Passes false when onReward never fired during this showing.
                onAdClosed(rewarded);
            }
        });
    }

    @Override
    protected ATAdStatusInfo getAdStatus() {
        return rewardVideoAd == null ? null : rewardVideoAd.checkAdStatus();
    }

    @Override
    protected void loadAd() {
        rewardVideoAd.load();
    }

    @Override
    protected void showAd(Activity activity) {
        // Reset before each show so a reward from an earlier showing doesn't carry over.
        rewarded = false;
        rewardVideoAd.show(activity);
    }

    @Override
    public String getVideoType() {
        return "ATReward1";
    }
}
