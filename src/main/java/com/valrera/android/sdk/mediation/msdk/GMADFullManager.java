/*
 * Keeps a pool of full-screen interstitial ads from the mediation SDK, loads one when needed and
 * shows it on an activity. loadRewardAd creates and loads a new ad only when none is ready and no
 * load started in the last 10 seconds, and it hosts the ad on the main activity before the sub
 * activity. AdLoadListener tracks the loading flag, and when an ad caches while waitForPlay is set
 * it shows that ad at once with the stored listener and AdData. showFullVideo takes a ready ad off
 * the pool and attaches an AdPlayListener, which reports to the caller and starts the next preload
 * as soon as the ad shows or fails to show. The shared fields loadStart, loading, waitForPlay,
 * listener and adData link the load callbacks to the last pending show request.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import bykvm_19do.bykvm_19do.bykvm_if122.bykvm_try19.p;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.bytedance.msdk.base.TTBaseAd;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.patch.PatchHelper;
import com.valrera.android.xsbusi.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GMADFullManager implements IAdVideoService {

    private static GMADFullManager adManager;
    /**
     * Start time in ms of the last load, with 0 meaning none is pending, so the 10-second check in
     * loadRewardAd and showFullVideo passes at once. It is reset on load failure, on cache and on
     * show.
     */
    private volatile long loadStart = 0;
    /**
     * Set when an AdLoadListener is built and cleared on fail, load, cache or after 30 seconds.
     * While it is true, getReadyReward reports no ad.
     */
    private boolean loading;
    /**
     * Main-thread handler that only ever holds the 30-second timeout that clears loading. Each
     * callback removes all its messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When true, the next cached ad is shown straight away to the stored listener and adData.
     */
    private volatile boolean waitForPlay = false;

    /**
     * Ads loading or loaded, in creation order. An ad leaves this list when it is taken for
     * showing or destroyed.
     */
    private List<GMInterstitialFullAd> mInterstitialAds = new ArrayList<>();
    /**
     * Ads whose load failed. They stay in mInterstitialAds until a later successful load destroys
     * them all.
     */
    private List<GMInterstitialFullAd> mFailedAds = new ArrayList<>();
    private AdData adData;
    /**
     * Listener of the pending request, which also receives load errors. It is null after a preload
     * or a show.
     */
    private XSAdSdk.OnAdShowListner listener;
    /**
     * Weak reference to the sub activity, used to host ads when the main activity is gone or
     * finishing.
     */
    private WeakReference<Activity> subActivityRef;

    public static GMADFullManager getInstance() {
        if (adManager == null) {
            adManager = new GMADFullManager();
        }
        return adManager;
    }

    /**
     * A load starts only with no ready ad and a last start over 10 seconds back. For example,
     * loadStart 0 always passes, while a start 4 s ago returns with nothing done. Each new load
     * overwrites the stored waitForPlay, listener and adData, so a preload called with nulls drops
     * any pending request.
     */
    public void loadRewardAd(final AdData adData, final XSAdSdk.OnAdShowListner listner, boolean waitForPlay) {
        final GMInterstitialFullAd rewardAd = getReadyReward();
        if (rewardAd == null) {
            long now = System.currentTimeMillis();
            if ((now - loadStart) > 10 * 1000) { //load too long over retry
                GMInterstitialFullAd newAd = null;
                // The main activity is preferred and the sub activity is the fallback. With no
                // live activity, an event is sent and the caller's listener gets an error; the
                // stored listener and waitForPlay are left unchanged.
                if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()) {
                    newAd = new GMInterstitialFullAd(AdVideoHelper.mainActivity.get(), GMAdID.getFullAdId());
                }else {
                    if(subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()) {
                        newAd = new GMInterstitialFullAd(subActivityRef.get(), GMAdID.getFullAdId());
                    }else {
                        UnityNative.OnEvent(getVideoType() + ":" + "NOACTIVITYLOAD");
                        if (listner != null) {
                            listner.error("-1", adData);
                        }
                        return;
                    }
                }

                // The listener constructor sets loading and arms the 30-second timeout before
                // loadAd runs.
                AdLoadListener loadListener = new AdLoadListener(newAd);
                GMAdSlotInterstitialFull slotFull = getAdSlot();
                newAd.loadAd(slotFull, loadListener);
                // Each load sets loadStart, also over one left by a load that never cached.
                onAdLoadStart();
                // The new ad joins the pool so that a later getReadyReward finds it once it
                // reports ready.
                mInterstitialAds.add(newAd);
                updateListener(waitForPlay, listner, adData);
            }
        }
    }

    /**
     * Returns the first ad in list order that reports ready. It returns null while a load is in
     * flight or when no ad is ready.
     */
    private GMInterstitialFullAd getReadyReward() {
        if (loading) {
            return null;
        }
        for (GMInterstitialFullAd ad : mInterstitialAds) {
            if (ad.isReady()) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Records the start time and sends a LOAD_START event tagged with the video type.
     */
    private synchronized void onAdLoadStart() {
        loadStart = System.currentTimeMillis();
        UnityNative.OnEvent(getVideoType() + "_" + "LOAD_START");
    }


    // Reads the pre-ECPM of the first loaded ad through the SDK internals via reflection
    private double  checkECPM(GMInterstitialFullAd ad) {
        // Any exception from the lookups, the cast or the invocation gives 0.0, the same result as
        // an empty list.
        try {
            Class<?> internalClass = Class.forName("bykvm_19do.bykvm_19do.bykvm_if122.bykvm_19do.bykvm_new1.c");
            Method method = internalClass.getDeclaredMethod("u");
            method.setAccessible(true);
            Field field = GMInterstitialFullAd.class.getDeclaredField("b");
            field.setAccessible(true);
            Object internalAd = field.get(ad);
            List<TTBaseAd> ttBaseAds = (List<TTBaseAd>)method.invoke(internalAd);
            if(ttBaseAds != null && !ttBaseAds.isEmpty()) {
                TTBaseAd ttBaseAd = ttBaseAds.get(0);
                AdSlot adSlot = new AdSlot.Builder().build();
                p pInstance = p.a(adSlot, ttBaseAd,true);
                if(pInstance != null) {
                    // The pre-ECPM is parsed as a float and divided by 100. For example, 1500
                    // gives 15.0.
                    return Utils.getFloatValue(pInstance.getPreEcpm()) / 100.0f;
                }
            }
        }catch (Exception e) {

        }
        return 0.0;
    }

    /**
     * Load callback bound to one ad. Each outcome clears loading and the timeout, and errors go to
     * the listener stored when the load started.
     */
    private class AdLoadListener implements GMInterstitialFullAdLoadCallback {
        private GMInterstitialFullAd rewardAd;

        public AdLoadListener(GMInterstitialFullAd rewardAd) {
            this.rewardAd = rewardAd;
            // Only one timeout is kept. Removing earlier messages means each new load restarts the
            // 30-second window that clears loading if no callback arrives.
            loading = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> loading = false, 1000 * 30);
        }

        @Override
        public void onInterstitialFullLoadFail(AdError adError) {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // Resetting loadStart lets the next loadRewardAd or showFullVideo start a new load at
            // once.
            loadStart = 0;
            if (listener != null) {
                listener.error("" + adError.code, adData);
            }
            mFailedAds.add(rewardAd);
        }

        @Override
        public void onInterstitialFullAdLoad() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // This ad is taken out of the failed list first, so clearFailedAd does not destroy it
            // with the others.
            mFailedAds.remove(rewardAd);
            clearFailedAd();
            UnityNative.OnEvent(getVideoType() + "_" + "LOAD_OVER");
        }

        @Override
        public void onInterstitialFullCached() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // waitForPlay was set by a show request made while no ad was ready. The cached ad is
            // shown with the stored request, main activity first, and showFullVideo then clears
            // that request.
            if (waitForPlay) {
                if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), adData, listener);
                }else if(subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()){
                    showFullVideo(subActivityRef.get(), adData, listener);
                }
            }
            //记录广告加载时间
            UnityNative.OnEvent("ADLOAD_FULL_TIME:" + GMAdID.getFullAdId() + ":" + (System.currentTimeMillis() - loadStart));
            // Cleared only after the duration event above has used it. If no activity was live,
            // the cached ad stays in the pool for a later show.
            loadStart = 0;
        }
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

    /**
     * Destroys each failed ad, then empties the list. An exception part way through stops the loop
     * and skips the clear.
     */
    private void clearFailedAd(){
        try {
            for(GMInterstitialFullAd ad : mFailedAds){
                cleanRewardAd(ad);
            }
            mFailedAds.clear();
        }catch (Exception e){

        }
    }

    /**
     * Play callback bound to one shown ad and to the AdData and listener passed to showFullVideo,
     * apart from the shared pending-request fields.
     */
    private class AdPlayListener implements GMInterstitialFullAdListener {

        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private GMInterstitialFullAd rewardAd;
        /**
         * Limits the ADS_CLICK event to one per show. It is reset in onInterstitialFullShow.
         */
        private volatile boolean hasClick;

        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner, GMInterstitialFullAd rewardAd) {
            this.adData = adData;
            this.listner = listner;
            this.rewardAd = rewardAd;
        }

        /**
         * Copies the shown ad's ECPM into AdData, sends startPlay, then preloads the next ad
         * without a listener.
         */
        @Override
        public void onInterstitialFullShow() {
            hasClick = false;
            if (rewardAd != null) {
                GMAdEcpmInfo ecpmInfo = rewardAd.getShowEcpm();
                if (ecpmInfo != null) {
                    AdVideoHelper.getInstance().onVideoPlay(ecpmInfo.getPreEcpm());
                    if (adData != null) {
                        // Bidding types 1 and 2 also store the price as pre-ECPM divided by 100,
                        // as a string. For example, 2300 gives "23.0".
                        if (ecpmInfo.getReqBiddingType() == 1 || ecpmInfo.getReqBiddingType() == 2) {
                            float bid = Utils.getFloatValue(ecpmInfo.getPreEcpm()) / 100.0f;
                            adData.setBidding(bid + "");
                        }
                        adData.setPreCpm(Utils.getFloatValue(ecpmInfo.getPreEcpm()));
                        adData.setAdSourceId(ecpmInfo.getAdNetworkRitId() + "");
                    }
                }
            }
            if (listner != null) {
                listner.startPlay(adData);
            }
            // Resetting loadStart keeps the 10-second window from blocking the preload below.
            loadStart = 0;
            loadRewardAd(null, null, false);
        }

        @Override
        public void onInterstitialFullShowFail(AdError adError) {
            if (listner != null) {
                listner.error(adError.code + "", adData);
            }
            // The failed ad is destroyed before a replacement load starts.
            cleanRewardAd(rewardAd);
            loadRewardAd(null, null, false);
        }

        @Override
        public void onInterstitialFullClick() {
            PatchHelper.getInstance().onPatchAction("onFullVideoAdClick");
            if (!hasClick) {
                hasClick = true;
                if (adData != null) {
                    UnityNative.OnEvent(getVideoType() + "_" + "ADS_CLICK" + ":" + adData.getAdSourceId());
                }
            }
        }

        @Override
        public void onInterstitialFullClosed() {
            if (listner != null) {
                // reward(true) is sent on every close, whether or not the video finished.
                // Completion is recorded separately in AdData by onVideoComplete.
                listner.reward(true, adData);
            }
            cleanRewardAd(rewardAd);
        }

        @Override
        public void onVideoComplete() {
            // AdData is marked complete only when a listener was given.
            if (listner != null && adData != null) {
                adData.setComplete(true);
            }
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onVideoError() {
            if (listner != null) {
                listner.error("-1", adData);
            }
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
        // Builds a portrait, unmuted slot keyed by the phone ID, with GDT autoplay unmuted and
        // default Baidu options.
        return new GMAdSlotInterstitialFull.Builder()
                .setUserID(UnityNative.getPhoneID())
                .setOrientation(Configuration.ORIENTATION_PORTRAIT) //必填参数，期望视频的播放方向
                .setMuted(false) // 设置视频是否静音
                .setGMAdSlotGDTOption(
                        GMAdOptionUtil.getGMAdSlotGDTOption()
                                .setGDTAutoPlayMuted(false).build())
                .setGMAdSlotBaiduOption(
                        GMAdOptionUtil.getGMAdSlotBaiduOption()
                                .build()
                ).build();
    }

    /**
     * A ready ad is removed from the pool before showing so no later call can show it again, and
     * the pending request is cleared. With no ready ad, a new load starts with waitForPlay set. If
     * a load began within the last 10 seconds, the caller gets error 2005 at once and is still
     * stored, so the cached ad is shown to it.
     */
    public void showFullVideo(final Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        GMInterstitialFullAd rewardAd = getReadyReward();
        if (rewardAd != null) {
            updateListener(false, null, null);
            mInterstitialAds.remove(rewardAd);
            // Attaching the listener and calling showAd both happen on the activity's UI thread.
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
            UnityNative.OnEvent(getVideoType() + "_" + "LOAD_SHOW");
        }
    }

    /**
     * Replaces the whole pending request. Passing false and nulls is how callers cancel it.
     */
    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listener, AdData adData) {
        this.waitForPlay = waitForPlay;
        this.listener = listener;
        this.adData = adData;
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity, adData, listner);
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        boolean isReady = false;
        double cpm = 0.0;
        GMInterstitialFullAd ad = getReadyReward();
        if(ad != null) {
            isReady = true;
            cpm = checkECPM(ad);
        }
        return new AdStatusInfo(isReady, loading ,cpm);
    }

    @Override
    public void clearPlay() {
        updateListener(false, null, null);
    }

    @Override
    public void preLoad() {
        // Drops any pending show request before starting a load without a listener.
        clearPlay();
        loadRewardAd(null, null, false);
    }

    @Override
    public void onNewSubActivityCreate(Activity subActivity) {
        if (subActivityRef != null) {
            subActivityRef.clear();
        }
        subActivityRef = new WeakReference<>(subActivity);
    }

    @Override
    public void onNewSubActivityDestroy() {
        if (subActivityRef != null) {
            subActivityRef.clear();
            subActivityRef = null;
        }
    }

    @Override
    public String getVideoType() {
        // Prefix used in this manager's analytics event names.
        return "GMFull1";
    }
}
