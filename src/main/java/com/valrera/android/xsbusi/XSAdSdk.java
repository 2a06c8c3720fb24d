package com.valrera.android.xsbusi;

import android.app.Activity;
import android.os.SystemClock;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.service.InitConfigService;

/**
 * Shows videos and interstitials for the business code. After a video has run to its reward,
 * further videos get onAdCD until the start-up settings' ad cooldown has passed, unless their
 * AdData ignores the cooldown.
 */
public class XSAdSdk {
    /**
     * elapsedRealtime of the last rewarded end of a video; 0 while none has ended.
     */
    private static long lastAdOverTime = 0;

    /**
     * What a mediation manager reports about one show.
     */
    public interface OnAdShowListner {
        void startPlay(AdData adData);

        void adShow(AdData adData);

        void reward(boolean isReward, AdData adData);

        void error(String code, AdData adData);
    }

    public interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();

        void onAdError();

        void onAdCD();
    }

    public static void onGameStart() {
        UnityNative.OnEvent("GAME_START");
    }

    public static void showAd(Activity activity, AdData adData, VideoRewardCallback callback) {
        if (!adData.isCdIgnor() && lastAdOverTime > 0
                && SystemClock.elapsedRealtime() - lastAdOverTime < ServiceManager.getService(InitConfigService.class).getAdCd() * 1000L) {
            callback.onAdCD();
            return;
        }
        IAdVideoService service = AdVideoHelper.getInstance().getAdVideoService(adData);
        if (service == null) {
            callback.onAdError();
            return;
        }
        service.showVideo(activity, adData, new OnAdShowListner() {
            @Override
            public void startPlay(AdData adData) {
                callback.onAdPlay();
            }

            @Override
            public void adShow(AdData adData) {
            }

            @Override
            public void reward(boolean isReward, AdData adData) {
                if (isReward) {
                    lastAdOverTime = SystemClock.elapsedRealtime();
                    callback.onAdOver();
                } else {
                    callback.onAdError();
                }
            }

            @Override
            public void error(String code, AdData adData) {
                // 2005: a load is still running and the manager shows the ad once it is cached.
                if (!"2005".equals(code)) {
                    callback.onAdError();
                }
            }
        });
    }

    public static void showRewardVideo(Activity activity, int source, VideoRewardCallback callback) {
        AdData adData = new AdData();
        adData.setId(source + "");
        adData.setSource(source + "");
        adData.setType(AdVideoHelper.REWARD_VIDEO);
        showAd(activity, adData, callback);
    }

    /**
     * The interstitial has no caller to answer, so its events end here, and it neither waits for
     * nor starts the video cooldown.
     */
    public static void showInterVideo(Activity activity, String key) {
        AdData adData = new AdData();
        adData.setId(key);
        adData.setType(AdVideoHelper.INTERSTITIAL);
        MediationManger.getInterInstance().show(activity, adData, new OnAdShowListner() {
            @Override
            public void startPlay(AdData adData) {
            }

            @Override
            public void adShow(AdData adData) {
            }

            @Override
            public void reward(boolean isReward, AdData adData) {
            }

            @Override
            public void error(String code, AdData adData) {
            }
        });
    }
}
