/*
 * Shows an AnyThink interstitial on request and loads it first when none is ready. A request that
 * must wait keeps its data and listener in adData and listener, and the loaded ad plays on the
 * live sub activity if there is one, otherwise on the main activity. play moves the pair into
 * playData and playListener, which the show, error and close callbacks report to, so a new request
 * can wait while an ad is on screen. After an error or a close the ad reloads with a null
 * listener, so that preload plays nothing until the next show.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdInterService;
import com.valrera.android.xsbusi.XSAdSdk;

import java.lang.ref.WeakReference;

/**
 * AnyThink interstitial, with the flow of ATADVideoManager. The sub activity is preferred over the
 * main activity, and a show reports adShow rather than startPlay.
 */
public class ATADInterstitialManager implements IAdInterService {
    private static ATADInterstitialManager adManager;
    private ATInterstitial interAd;
    // The request waiting for the load, if any.
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    // The request whose ad is showing.
    private AdData playData;
    private XSAdSdk.OnAdShowListner playListener;
    private WeakReference<Activity> subActivityRef;

    public static ATADInterstitialManager getInstance() {
        if (adManager == null) {
            adManager = new ATADInterstitialManager();
        }
        return adManager;
    }

    /**
     * The ad object is built once, with the activity of the first call, and is reused afterwards.
     */
    private void load(Activity activity, XSAdSdk.OnAdShowListner listner) {
        listener = listner;
        if (interAd == null) {
            interAd = new ATInterstitial(activity, "YOUR_TOPON_INTER_PLACEMENT_ID");
            interAd.setAdListener(new AdListener());
        }
        ATAdStatusInfo status = interAd.checkAdStatus();
        // Skips the load while an ad is ready or loading, so repeated requests don't restart it.
        if (!status.isReady() && !status.isLoading()) {
            interAd.load();
        }
    }

    @Override
    public void show(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        if (interAd != null && interAd.checkAdStatus().isReady()) {
            play(activity, data, listner);
        } else {
            adData = data;
            load(activity, listner);
        }
    }

    private void play(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        // Clears the waiting request so a later load callback doesn't play it a second time.
        adData = null;
        listener = null;
        playData = data;
        playListener = listner;
        // runOnUiThread makes show run on the UI thread whatever thread play is called from.
        activity.runOnUiThread(() -> interAd.show(activity));
    }

    private Activity getActivity() {
        // Prefers a live sub activity; a finished or collected one falls back to the main
        // activity, and null means no activity can host the ad.
        if (subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()) {
            return subActivityRef.get();
        }
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()) {
            return AdVideoHelper.mainActivity.get();
        }
        return null;
    }

    @Override
    public void onNewSubActivityCreate(Activity activity) {
        subActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onNewSubActivityDestroy() {
        subActivityRef = null;
    }

    @Override
    public void onMainActivityResume() {
    }

    private class AdListener implements ATInterstitialListener {
        @Override
        public void onInterstitialAdLoaded() {
            Activity activity = getActivity();
            // For a preload (no listener) or when no activity is alive, the loaded ad stays ready
            // for the next show call.
            if (listener != null && activity != null) {
                play(activity, adData, listener);
            }
        }

        @Override
        public void onInterstitialAdLoadFail(AdError error) {
            if (listener != null) {
                listener.error(error.getCode(), adData);
            }
            // A failed load ends the waiting request, so a later show starts a fresh load.
            adData = null;
            listener = null;
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo info) {
            playListener.adShow(playData);
        }

        @Override
        public void onInterstitialAdVideoError(AdError error) {
            playListener.error(error.getCode(), playData);
            load(getActivity(), null);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo info) {
            // The reload starts before the reward is reported; every close counts as rewarded.
            load(getActivity(), null);
            playListener.reward(true, playData);
        }
    }
}
