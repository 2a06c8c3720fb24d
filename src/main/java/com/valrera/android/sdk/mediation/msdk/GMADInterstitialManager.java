/*
 * Runs a second pool of the same full-screen ad type for interstitial placements, using the
 * interstitial ad ID. loadRewardAd starts a load when no ad is ready and the last start is more
 * than 10 seconds back, and it hosts the ad on the sub activity before the main one.
 * showInterstitial shows a ready ad, or otherwise queues the request through waitForPlay so that
 * onInterstitialFullCached shows it later. There is no loading flag or timeout here, so only
 * loadStart gates new loads. Because each ad is built on one activity, a new sub activity or a
 * main-activity resume while a sub activity is referenced destroys the pool and reloads.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;
import android.content.res.Configuration;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdInterService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GMADInterstitialManager implements IAdInterService {

    private static GMADInterstitialManager adManager;
    /**
     * Start time in ms of the last load, with 0 meaning the next load may start at once.
     */
    private volatile long loadStart = 0;

    private volatile boolean waitForPlay = false;

    private List<GMInterstitialFullAd> mInterstitialAds = new ArrayList<>();
    private List<GMInterstitialFullAd> mFailedAds = new ArrayList<>();
    private XSAdSdk.OnAdShowListner listener;
    private AdData adData;
    private WeakReference<Activity> subActivityRef;

    public static GMADInterstitialManager getInstance() {
        if (adManager == null) {
            adManager = new GMADInterstitialManager();
        }
        return adManager;
    }

    /**
     * Same 10-second gate as the full-video manager. With no live activity it only sends an event:
     * it reports no error and leaves the pending request untouched.
     */
    public void loadRewardAd(final AdData adData, final XSAdSdk.OnAdShowListner listner, boolean waitForPlay) {
        final GMInterstitialFullAd rewardAd = getReadyReward();
        if (rewardAd == null) {
            long now = System.currentTimeMillis();
            if ((now - loadStart) > 10 * 1000) { //load too long over retry
                GMInterstitialFullAd newAd = null;
                if(subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()) {
                    newAd = new GMInterstitialFullAd(subActivityRef.get(), GMAdID.getInterAdId());
                }else if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()){
                    newAd = new GMInterstitialFullAd(AdVideoHelper.mainActivity.get(), GMAdID.getInterAdId());
                }else {
                    UnityNative.OnEvent("GMINTER:NOACTIVITYLOAD");
                    return;
                }

                AdLoadListener loadListener = new AdLoadListener(newAd);
                GMAdSlotInterstitialFull slotFull = getAdSlot();
                newAd.loadAd(slotFull, loadListener);
                onAdLoadStart();
                mInterstitialAds.add(newAd);
                updateListener(waitForPlay, listner, adData);
            }
        }
    }

    /**
     * First ready ad in list order. With no loading check, a ready ad is returned even while
     * another ad loads.
     */
    private GMInterstitialFullAd getReadyReward() {
        for (GMInterstitialFullAd ad : mInterstitialAds) {
            if (ad.isReady()) {
                return ad;
            }
        }
        return null;
    }

    private synchronized void onAdLoadStart() {
        loadStart = System.currentTimeMillis();
        UnityNative.OnEvent("GMINTER" + "_" + "LOAD_START");
    }

    /**
     * Load callback for one ad. It reports failures to the listener stored when the load started.
     */
    private class AdLoadListener implements GMInterstitialFullAdLoadCallback {
        private GMInterstitialFullAd rewardAd;

        public AdLoadListener(GMInterstitialFullAd rewardAd) {
            this.rewardAd = rewardAd;
        }

        @Override
        public void onInterstitialFullLoadFail(AdError adError) {
            // Resetting loadStart lets the next call reload at once. The failed ad stays in the
            // pool until a later cache destroys it.
            loadStart = 0;
            if (listener != null) {
                listener.error("" + adError.code, adData);
            }
            mFailedAds.add(rewardAd);
        }

        @Override
        public void onInterstitialFullAdLoad() {
            // Only an event is sent here. The ad is shown, if requested, in
            // onInterstitialFullCached.
            UnityNative.OnEvent("GMINTER" + "_" + "LOAD_OVER");
        }

        @Override
        public void onInterstitialFullCached() {
            // A queued request is shown to the sub activity first, then to the main activity.
            // showInterstitial clears the request.
            if (waitForPlay) {
                if(subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()) {
                    showInterstitial(subActivityRef.get(), adData, listener);
                }else{
                    if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()){
                        showInterstitial(AdVideoHelper.mainActivity.get(), adData, listener);
                    }
                }
            }

            loadStart = 0;

            // Failed ads are destroyed only once a load fully caches. This ad is taken out of the
            // failed list first so it survives.
            mFailedAds.remove(rewardAd);
            clearFailedAd();
        }
    }

    @Override
    public void show(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showInterstitial(activity, adData, listner);
    }

    /**
     * Removes the ad from the pool and destroys it, ignoring any exception from destroy.
     */
    private void cleanRewardAd(GMInterstitialFullAd rewardAd) {
        mInterstitialAds.remove(rewardAd);
        try {
            rewardAd.destroy();
        } catch (Exception e) {
        }
    }

    /** Destroys every ad loaded or loading and lets the next load start at once. */
    private void destroyAds() {
        for (GMInterstitialFullAd ad : mInterstitialAds) {
            ad.destroy();
        }
        mInterstitialAds.clear();
        loadStart = 0;
    }

    /**
     * Destroys each failed ad, then empties the list. An exception part way through skips the
     * clear.
     */
    private void clearFailedAd() {
        try {
            for (GMInterstitialFullAd ad : mFailedAds) {
                cleanRewardAd(ad);
            }
            mFailedAds.clear();
        } catch (Exception e) {

        }
    }

    /**
     * Play callback bound to one shown ad and to the AdData and listener of that show call.
     */
    private class AdPlayListener implements GMInterstitialFullAdListener {

        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private GMInterstitialFullAd rewardAd;

        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner, GMInterstitialFullAd rewardAd) {
            this.adData = adData;
            this.listner = listner;
            this.rewardAd = rewardAd;
        }

        @Override
        public void onInterstitialFullShow() {
            // ECPM fields go into AdData only when a listener is present. adShow is then sent and
            // the next load starts.
            if (listner != null) {
                if(rewardAd != null) {
                    GMAdEcpmInfo ecpmInfo = rewardAd.getShowEcpm();
                    if (ecpmInfo != null && adData != null) {
                        // Bidding types 1 and 2 store the pre-ECPM divided by 100. For example,
                        // 800 gives "8.0".
                        if (ecpmInfo.getReqBiddingType() == 1 || ecpmInfo.getReqBiddingType() == 2) {
                            float bid = Utils.getFloatValue(ecpmInfo.getPreEcpm()) / 100.0f;
                            adData.setBidding(bid + "");
                        }
                        adData.setAdSourceId(ecpmInfo.getAdNetworkRitId() + "");
                    }
                }
                listner.adShow(adData);
            }
            loadStart = 0;
            loadRewardAd(null, null, false);
        }

        @Override
        public void onInterstitialFullShowFail(AdError adError) {
            if (listner != null) {
                listner.error(adError.code + "", adData);
            }
            cleanRewardAd(rewardAd);
            loadRewardAd(null, null, false);
        }

        @Override
        public void onInterstitialFullClick() {
        }

        @Override
        public void onInterstitialFullClosed() {
            // Closing sends reward(true) and destroys the ad. The next load already began when the
            // ad was shown.
            if (listner != null) {
                listner.reward(true, adData);
            }
            cleanRewardAd(rewardAd);
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onVideoError() {
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }

    }

    private GMAdSlotInterstitialFull getAdSlot() {
        // Portrait, unmuted slot keyed by the phone ID. The image size is 360 wide and (int)(360 *
        // 600 / 400) = 540 high.
        return new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotGDTOption(
                        GMAdOptionUtil.getGMAdSlotGDTOption()
                                .setGDTAutoPlayMuted(false).build())
                .setMuted(false)
                .setImageAdSize(360, (int) (360 * 600.0f / 400.0f))
                .setOrientation(Configuration.ORIENTATION_PORTRAIT)
                .setUserID(UnityNative.getPhoneID())
                .setGMAdSlotBaiduOption(
                        GMAdOptionUtil.getGMAdSlotBaiduOption()
                                .build()).build();
    }

    /**
     * Takes a ready ad off the pool, clears the pending request and shows the ad on the UI thread.
     * With no ready ad, a load starts with waitForPlay set. If a load began within 10 seconds, the
     * caller gets error 2005 at once but stays stored, so the cached ad is still shown to it.
     */
    public void showInterstitial(final Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        GMInterstitialFullAd rewardAd = getReadyReward();
        if (rewardAd != null) {
            updateListener(false, null, null);
            mInterstitialAds.remove(rewardAd);
            activity.runOnUiThread(() -> {
                rewardAd.setAdInterstitialFullListener(new AdPlayListener(adData, listner, rewardAd));
                rewardAd.showAd(activity);
            });
        } else {
            long now = System.currentTimeMillis();
            if (now - loadStart > 1000 * 10) {
                loadRewardAd(adData, listner, true);
            } else {
                listner.error("2005",adData);
                updateListener(true, listner, adData);
            }
            UnityNative.OnEvent("GMINTER" + "_" + "LOAD_SHOW");
        }
    }

    /**
     * Replaces the whole pending request. Passing false and nulls cancels it.
     */
    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listener, AdData adData) {
        this.waitForPlay = waitForPlay;
        this.listener = listener;
        this.adData = adData;
    }

    @Override
    public void onNewSubActivityCreate(Activity subActivity) {
        if (subActivityRef != null) {
            subActivityRef.clear();
            // Ads loaded or loading against the previous sub activity are destroyed and dropped
            // from the list, then a fresh load starts at once with the new one.
            destroyAds();
        }
        // Each new sub activity triggers a load. That load does nothing if an ad is still ready,
        // which happens when this is the first sub activity and nothing was destroyed.
        subActivityRef = new WeakReference<>(subActivity);
        loadRewardAd(null, null, false);
    }

    @Override
    public void onNewSubActivityDestroy() {
        // Only the reference is dropped. Ads built on that activity stay in the pool until the
        // next create or resume destroys them.
        if (subActivityRef != null) {
            subActivityRef.clear();
            subActivityRef = null;
        }
    }

    @Override
    public void onMainActivityResume() {
        // The reference is cleared and nulled, so the reload below falls back to the main
        // activity and later resumes keep the ads it loads.
        if(subActivityRef != null) {
            subActivityRef.clear();
            subActivityRef = null;
            destroyAds();
            loadRewardAd(null, null, false);
        }
    }
}
