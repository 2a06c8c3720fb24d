package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import java.lang.ref.WeakReference;

/**
 * AnyThink reward video slot. One ad object is kept; a show asked for while nothing is ready waits
 * for the load, and the next ad is loaded when a shown one closes.
 */
public class ATADRewardManager implements IAdVideoService {
    private static ATADRewardManager adManager;
    private ATRewardVideoAd rewardVideoAd;
    // The request waiting for the load, if any.
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    // The request whose ad is showing.
    private AdData playData;
    private XSAdSdk.OnAdShowListner playListener;
    private boolean rewarded;
    private WeakReference<Activity> subActivityRef;

    public static ATADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new ATADRewardManager();
        }
        return adManager;
    }

    protected String getPlacementId() {
        return "YOUR_TOPON_REWARD_PLACEMENT_ID";
    }

    /**
     * A listener given here is shown the ad as soon as it has loaded.
     */
    public void loadRewardAd(Activity activity, XSAdSdk.OnAdShowListner listner) {
        listener = listner;
        if (rewardVideoAd == null) {
            rewardVideoAd = new ATRewardVideoAd(activity, getPlacementId());
            rewardVideoAd.setAdListener(new AdListener());
        }
        ATAdStatusInfo status = rewardVideoAd.checkAdStatus();
        if (!status.isReady() && !status.isLoading()) {
            rewardVideoAd.load();
            UnityNative.OnEvent(getVideoType() + "_LOAD_START");
        }
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        if (rewardVideoAd != null && rewardVideoAd.checkAdStatus().isReady()) {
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
        rewarded = false;
        activity.runOnUiThread(() -> rewardVideoAd.show(activity));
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
        if (rewardVideoAd == null) {
            return new AdStatusInfo(false, false, 0);
        }
        ATAdStatusInfo status = rewardVideoAd.checkAdStatus();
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
        return "ATReward1";
    }

    @Override
    public void onNewSubActivityCreate(Activity activity) {
        subActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onNewSubActivityDestroy() {
        subActivityRef = null;
    }

    private class AdListener implements ATRewardVideoListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
            Activity activity = getActivity();
            if (listener != null && activity != null) {
                play(activity, adData, listener);
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError error) {
            if (listener != null) {
                listener.error(error.getCode(), adData);
            }
            clearPlay();
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo info) {
            AdVideoHelper.getInstance().onVideoPlay(info.getEcpm());
            playListener.startPlay(playData);
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo info) {
            playListener.error(error.getCode(), playData);
            preLoad();
        }

        @Override
        public void onReward(ATAdInfo info) {
            rewarded = true;
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo info) {
            // The next ad starts loading before the caller hears of this one, so a show it asks
            // for at once waits for that load.
            preLoad();
            playListener.reward(rewarded, playData);
        }
    }
}
