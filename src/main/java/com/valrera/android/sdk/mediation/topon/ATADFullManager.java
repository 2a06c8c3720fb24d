package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import java.lang.ref.WeakReference;

/**
 * AnyThink full-screen video slot, with the flow of ATADRewardManager. Closing the video counts as
 * its reward.
 */
public class ATADFullManager implements IAdVideoService {
    private static ATADFullManager adManager;
    private ATInterstitial fullAd;
    // The request waiting for the load, if any.
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    // The request whose ad is showing.
    private AdData playData;
    private XSAdSdk.OnAdShowListner playListener;
    private WeakReference<Activity> subActivityRef;

    public static ATADFullManager getInstance() {
        if (adManager == null) {
            adManager = new ATADFullManager();
        }
        return adManager;
    }

    /**
     * A listener given here is shown the ad as soon as it has loaded.
     */
    public void loadRewardAd(Activity activity, XSAdSdk.OnAdShowListner listner) {
        listener = listner;
        if (fullAd == null) {
            fullAd = new ATInterstitial(activity, "YOUR_TOPON_FULL_PLACEMENT_ID");
            fullAd.setAdListener(new AdListener());
        }
        ATAdStatusInfo status = fullAd.checkAdStatus();
        if (!status.isReady() && !status.isLoading()) {
            fullAd.load();
            UnityNative.OnEvent(getVideoType() + "_LOAD_START");
        }
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        if (fullAd != null && fullAd.checkAdStatus().isReady()) {
            play(activity, data, listner);
        } else {
            adData = data;
            loadRewardAd(activity, listner);
        }
    }

    private void play(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        clearPlay();
        playData = data;
        playListener = listner;
        activity.runOnUiThread(() -> fullAd.show(activity));
    }

    /**
     * The main activity is preferred, a live sub activity is the fallback.
     */
    private Activity getActivity() {
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()) {
            return AdVideoHelper.mainActivity.get();
        }
        if (subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()) {
            return subActivityRef.get();
        }
        return null;
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        if (fullAd == null) {
            return new AdStatusInfo(false, false, 0);
        }
        ATAdStatusInfo status = fullAd.checkAdStatus();
        return new AdStatusInfo(status.isReady(), status.isLoading(), status.isReady() ? status.getATTopAdInfo().getEcpm() : 0);
    }

    @Override
    public void clearPlay() {
        adData = null;
        listener = null;
    }

    @Override
    public void preLoad() {
        adData = null;
        loadRewardAd(getActivity(), null);
    }

    @Override
    public String getVideoType() {
        return "ATFull1";
    }

    @Override
    public void onNewSubActivityCreate(Activity activity) {
        subActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onNewSubActivityDestroy() {
        subActivityRef = null;
    }

    private class AdListener implements ATInterstitialListener {
        @Override
        public void onInterstitialAdLoaded() {
            UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
            Activity activity = getActivity();
            if (listener != null && activity != null) {
                play(activity, adData, listener);
            }
        }

        @Override
        public void onInterstitialAdLoadFail(AdError error) {
            if (listener != null) {
                listener.error(error.getCode(), adData);
            }
            clearPlay();
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo info) {
            AdVideoHelper.getInstance().onVideoPlay(info.getEcpm());
            playListener.startPlay(playData);
        }

        @Override
        public void onInterstitialAdVideoError(AdError error) {
            playListener.error(error.getCode(), playData);
            preLoad();
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo info) {
            preLoad();
            playListener.reward(true, playData);
        }
    }
}
