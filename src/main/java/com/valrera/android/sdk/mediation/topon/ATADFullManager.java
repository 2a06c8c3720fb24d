/*
 * Wraps an AnyThink interstitial placement as a video slot that runs the shared ATADVideoManager
 * flow. createAd must run before loadAd or showAd, since both use fullAd directly; before that,
 * getAdStatus returns null. Each SDK listener callback is forwarded to the matching base-class
 * hook, so load, show, error and close all follow the base flow.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;

/**
 * AnyThink full-screen video slot. Closing the video counts as its reward.
 */
public class ATADFullManager extends ATADVideoManager {
    private static ATADFullManager adManager;
    private ATInterstitial fullAd;

    public static ATADFullManager getInstance() {
        if (adManager == null) {
            adManager = new ATADFullManager();
        }
        return adManager;
    }

    @Override
    protected void createAd(Activity activity) {
        fullAd = new ATInterstitial(activity, "YOUR_TOPON_FULL_PLACEMENT_ID");
        fullAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                onAdLoaded();
            }

            @Override
            public void onInterstitialAdLoadFail(AdError error) {
                onAdLoadFailed(error);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo info) {
                onAdPlayStart(info);
            }

            @Override
            public void onInterstitialAdVideoError(AdError error) {
                onAdPlayFailed(error);
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo info) {
                // The interstitial listener has no reward event, so every close passes true.
                onAdClosed(true);
            }
        });
    }

    @Override
    protected ATAdStatusInfo getAdStatus() {
        // Null tells the caller that no ad object exists yet.
        return fullAd == null ? null : fullAd.checkAdStatus();
    }

    @Override
    protected void loadAd() {
        fullAd.load();
    }

    @Override
    protected void showAd(Activity activity) {
        fullAd.show(activity);
    }

    @Override
    public String getVideoType() {
        return "ATFull1";
    }
}
