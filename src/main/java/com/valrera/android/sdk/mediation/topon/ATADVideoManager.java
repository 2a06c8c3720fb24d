package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

import java.lang.ref.WeakReference;

/**
 * An AnyThink video slot. One ad object is kept; a show asked for while nothing is ready waits for
 * the load, and the next ad is loaded when a shown one closes. Subclasses wrap the ad type and hand
 * its events to the onAd* methods.
 */
public abstract class ATADVideoManager implements IAdVideoService {
    // The request waiting for the load, if any.
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    // The request whose ad is showing.
    private AdData playData;
    private XSAdSdk.OnAdShowListner playListener;
    private WeakReference<Activity> subActivityRef;

    /**
     * Makes the ad object on first use; its listener hands the events to the onAd* methods.
     */
    protected abstract void createAd(Activity activity);

    /**
     * Null until the ad object is made.
     */
    protected abstract ATAdStatusInfo getAdStatus();

    protected abstract void loadAd();

    protected abstract void showAd(Activity activity);

    /**
     * A listener given here is shown the ad as soon as it has loaded.
     */
    public void loadRewardAd(Activity activity, XSAdSdk.OnAdShowListner listner) {
        listener = listner;
        if (getAdStatus() == null) {
            createAd(activity);
        }
        ATAdStatusInfo status = getAdStatus();
        if (!status.isReady() && !status.isLoading()) {
            loadAd();
            UnityNative.OnEvent(getVideoType() + "_LOAD_START");
        }
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        if (getAdStatus() != null && getAdStatus().isReady()) {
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
        activity.runOnUiThread(() -> showAd(activity));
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
        ATAdStatusInfo status = getAdStatus();
        if (status == null) {
            return new AdStatusInfo(false, false, 0);
        }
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
    public void onNewSubActivityCreate(Activity activity) {
        subActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onNewSubActivityDestroy() {
        subActivityRef = null;
    }

    protected void onAdLoaded() {
        UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
        Activity activity = getActivity();
        if (listener != null && activity != null) {
            play(activity, adData, listener);
        }
    }

    protected void onAdLoadFailed(AdError error) {
        if (listener != null) {
            listener.error(error.getCode(), adData);
        }
        clearPlay();
    }

    protected void onAdPlayStart(ATAdInfo info) {
        AdVideoHelper.getInstance().onVideoPlay(info.getEcpm());
        playListener.startPlay(playData);
    }

    protected void onAdPlayFailed(AdError error) {
        playListener.error(error.getCode(), playData);
        preLoad();
    }

    protected void onAdClosed(boolean rewarded) {
        // The next ad starts loading before the caller hears of this one, so a show it asks for at
        // once waits for that load.
        preLoad();
        playListener.reward(rewarded, playData);
    }
}
