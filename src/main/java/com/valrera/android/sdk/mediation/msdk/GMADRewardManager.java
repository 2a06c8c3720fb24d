/*
 * Manages the mediation SDK's rewarded video ads behind a single shared instance that loads ads,
 * reports readiness and bid value, and plays them. loadRewardAd creates a GMRewardAd on a live
 * activity and tracks it in a list. Its AdLoadListener controls the loading flag and the loadStart
 * throttle, and can start playback itself when a caller asked to wait. showRewardedVideo either
 * plays a ready ad through a per-show AdPlayListener or stores the caller's listener via
 * updateListener until the next cache. Playing or failing to show an ad immediately triggers the
 * next load.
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
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.bytedance.msdk.base.TTBaseAd;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.patch.PatchHelper;
import com.valrera.android.xsbusi.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GMADRewardManager implements IAdVideoService {
    private static GMADRewardManager adManager;
    private volatile long loadStart = 0;
    private boolean loading;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the shared instance on first call, so all callers share the same ad list,
     * flags and pending listener.
     */
    public static GMADRewardManager getInstance(){
        if (adManager == null){
            adManager = new GMADRewardManager();
        }
        return adManager;
    }

    private volatile boolean waitForPlay = false;
    private WeakReference<Activity> subActivityRef;
    private List<GMRewardAd> mRewardVideoAds = new ArrayList<>();
    private List<GMRewardAd> mFailedAds = new ArrayList<>();

    /**
     * Loads at most one ad at a time. Example: if loadStart is 1000 and the call comes at 8000,
     * the 7000 ms gap is within 10000 and the call returns. Callbacks reset loadStart to 0 to lift
     * this throttle.
     */
    public void loadRewardAd(AdData adData,XSAdSdk.OnAdShowListner listner,boolean wait){
        if (getReadyReward() != null){
            return;
        }
        if (System.currentTimeMillis() - loadStart <= 10000){
            return;
        }

        GMRewardAd rewardAd;
        // The main activity is preferred and a live sub activity is the fallback. With neither,
        // an event is sent, the caller's listener gets an error and loadStart stays unchanged.
        if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()){
            rewardAd = new GMRewardAd(AdVideoHelper.mainActivity.get(), GMAdID.getRewardAdId());
        }else if(subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()) {
            rewardAd = new GMRewardAd(subActivityRef.get(), GMAdID.getRewardAdId());
        }else {
            UnityNative.OnEvent(getVideoType() + ":NOACTIVITYLOAD");
            if(listner != null){
                listner.error("-1",adData);
            }
            return;
        }
        // Constructing AdLoadListener sets loading to true, which makes getReadyReward return null
        // until a callback or the 30 s timeout clears it.
        rewardAd.loadAd(getAdSlot(),new AdLoadListener(rewardAd));
        onAdLoadStart();
        mRewardVideoAds.add(rewardAd);
        // Stores the caller's listener and data where the load callbacks read them, so a cached ad
        // can auto-play when wait is true.
        updateListener(wait,listner,adData);
    }

    /**
     * Reports no ready ad while a load is in flight, even if an earlier ad is already cached.
     */
    private GMRewardAd getReadyReward(){
        if (loading) {
            return null;
        }
        for (GMRewardAd rewardAd : mRewardVideoAds){
            if (rewardAd.isReady()){
                return rewardAd;
            }
        }
        return null;
    }

    private synchronized void onAdLoadStart(){
        // A load starts only 10 s after the last start, so each load sets its own start time,
        // also over one left by a load that never cached.
        loadStart = System.currentTimeMillis();
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private GMAdSlotRewardVideo getAdSlot(){
        return new GMAdSlotRewardVideo.Builder()
                .setUserID(UnityNative.getPhoneID())
                .setOrientation(Configuration.ORIENTATION_PORTRAIT)
                .setMuted(false)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption()
                        .setGDTAutoPlayMuted(false)
                        .build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption()
                        .build())
                .build();
    }

    // Reads the pre-ECPM of the first loaded ad through the SDK's internal classes.
    private double checkECPM(GMRewardAd ad){
        double max = 0;
        try{
            // Any lookup, access or cast failure lands in the catch, and the method returns 0.
            Class<?> internalClass = Class.forName("bykvm_19do.bykvm_19do.bykvm_if122.bykvm_19do.bykvm_new1.c");
            Method method = internalClass.getDeclaredMethod("u");
            method.setAccessible(true);

            Field field = GMRewardAd.class.getDeclaredField("b");
            field.setAccessible(true);
            Object internalAd = field.get(ad);
            List<TTBaseAd> ttBaseAds = (List<TTBaseAd>) method.invoke(internalAd);
            if (ttBaseAds == null || ttBaseAds.isEmpty()){
                return max;
            }
            TTBaseAd ttBaseAd = ttBaseAds.get(0);
            AdSlot adSlot = new AdSlot.Builder().build();
            String preEcpm = p.a(adSlot, ttBaseAd, true).getPreEcpm();
            // The price string is divided by 100, so "1250" gives 12.5. An empty ad list returns 0
            // before this point.
            max = Utils.getFloatValue(preEcpm) / 100f;
        }catch (Exception e){
        }
        return max;
    }

    /**
     * Removes the ad from the tracked list first so it is never returned as ready again. Errors
     * from destroy are ignored.
     */
    private void cleanRewardAd(GMRewardAd ad){
        mRewardVideoAds.remove(ad);
        try {
            ad.destroy();
        }catch (Exception e){
        }
    }

    private void clearFailedAd(){
        try{
            // cleanRewardAd removes from mRewardVideoAds, not mFailedAds, so this loop does not
            // modify the list it iterates.
            for (GMRewardAd ad : mFailedAds){
                cleanRewardAd(ad);
            }
            mFailedAds.clear();
        }catch (Exception e){
        }
    }

    private XSAdSdk.OnAdShowListner listener;
    private AdData adData;
    /**
     * With a ready ad, any pending wait is cleared so a later cache does not auto-play a second
     * ad. The ad also leaves the list before it is shown.
     */
    public void showRewardedVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner){
        GMRewardAd rewardAd = getReadyReward();
        if(rewardAd != null){
            updateListener(false,null,null);
            mRewardVideoAds.remove(rewardAd);
            activity.runOnUiThread(() -> {
                rewardAd.setRewardAdListener(new AdPlayListener(data,listner,rewardAd));
                rewardAd.showRewardAd(activity);
            });
            return;
        }else{
            // Once the throttle window has passed, a new load starts with wait set, so
            // onRewardVideoCached plays it for this caller.
            if(System.currentTimeMillis() - loadStart > 10000){
                loadRewardAd(data,listner,true);
            }else{
                // Inside the window, the caller gets error 2005 but is still registered as
                // waiting, so the load already in flight can auto-play for them.
                listner.error("2005",data);
                updateListener(true,listner,data);
            }
        }
        // Fires only when no ready ad was found, because the ready path returns early.
        UnityNative.OnEvent(getVideoType()+"_LOAD_SHOW");
    }

    /**
     * Sets the fields that AdLoadListener reads. Passing nulls detaches any earlier caller from
     * later load errors and caches.
     */
    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listener,AdData adData){
        this.waitForPlay = waitForPlay;
        this.listener = listener;
        this.adData = adData;
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner){
        showRewardedVideo(activity,adData,listner);
    }

    @Override
    public AdStatusInfo checkAdStatus(){
        GMRewardAd rewardAd = getReadyReward();
        boolean isReady = rewardAd != null;
        // The bid value is only read for a ready ad, so a status without a ready ad always reports
        // 0.
        double ecpm = isReady ? checkECPM(rewardAd) : 0;
        return new AdStatusInfo(isReady,loading,ecpm);
    }

    @Override
    public void clearPlay() {
        updateListener(false,null,null);
    }

    /**
     * Clears any waiting caller first so this background load does not auto-play when it caches.
     */
    @Override
    public void preLoad() {
        clearPlay();
        loadRewardAd(null,null,false);
    }

    @Override
    public void onNewSubActivityCreate(Activity activity) {
        // Clears the reference to the previous sub activity before replacing it. Only a weak
        // reference is held, so the activity can still be collected.
        if(subActivityRef != null)
            subActivityRef.clear();
        subActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onNewSubActivityDestroy() {
        if(subActivityRef != null){
            subActivityRef.clear();
            subActivityRef = null;
        }
    }

    @Override
    public String getVideoType() {
        return "GMReward1";
    }

    /**
     * One instance per shown ad, carrying that show's caller and data, independent of the shared
     * listener fields.
     */
    private class AdPlayListener implements GMRewardedAdListener {
        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private volatile boolean hasClick;
        private GMRewardAd rewardAd;

        public AdPlayListener(AdData data,XSAdSdk.OnAdShowListner listner,GMRewardAd rewardAd){
            adData = data;
            this.listner = listner;
            this.rewardAd = rewardAd;
        }

        @Override
        public void onRewardedAdShow() {
            // Reset on each show so only the first click of this show emits the click event.
            hasClick = false;
            if (rewardAd != null){
                GMAdEcpmInfo showEcpm = rewardAd.getShowEcpm();
                if (showEcpm != null){
                    AdVideoHelper.getInstance().onVideoPlay(showEcpm.getPreEcpm());
                    if (adData != null){
                        // Only bidding types 1 and 2 record a bid price, scaled like the ECPM:
                        // "350" gives 3.5. The unscaled value is always stored as the pre-CPM.
                        if (showEcpm.getReqBiddingType() == 1 || showEcpm.getReqBiddingType() == 2){
                            float bidPrice = Utils.getFloatValue(showEcpm.getPreEcpm()) / 100f;
                            adData.setBidding(bidPrice+"");
                        }
                        adData.setPreCpm(Utils.getFloatValue(showEcpm.getPreEcpm()));
                        adData.setAdSourceId(showEcpm.getAdNetworkRitId()+"");
                    }
                }
            }
            if(adData != null){
                adData.setFlag(MediationManger.getUserFlag());
            }
            if(listner != null){
                listner.startPlay(adData);
            }
            // Zeroing loadStart skips the 10 s throttle so the next ad starts loading as soon as
            // this one is shown.
            loadStart = 0;
            loadRewardAd(null,null,false);
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            if(listner != null){
                listner.error(adError.code+"",adData);
            }
            // Unlike a successful show, loadStart is not reset here, so this reload is still
            // subject to the throttle.
            cleanRewardAd(rewardAd);
            loadRewardAd(null,null,false);
        }

        @Override
        public void onRewardClick() {
            PatchHelper.getInstance().onPatchAction("onRewardClick");
            if(!hasClick){
                hasClick = true;
                if(adData != null){
                    UnityNative.OnEvent(getVideoType()+"_ADS_CLICK:"+adData.getAdSourceId());
                }
            }
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onVideoError() {
            if(listner != null){
                listner.error("-1",adData);
            }
        }

        @Override
        public void onRewardedAdClosed() {
            if(listner != null){
                // The reward is reported as granted whenever the ad closes. The ad is no longer in
                // the list, so cleanRewardAd mainly destroys it.
                listner.reward(true,adData);
            }
            cleanRewardAd(rewardAd);
        }

        @Override
        public void onVideoComplete() {
            // Completion is only recorded when a listener was supplied for this show.
            if(listner != null && adData != null){
                adData.setComplete(true);
            }
        }
    }

    private class AdLoadListener implements GMRewardedAdLoadCallback {
        private GMRewardAd rewardAd;

        public AdLoadListener(GMRewardAd rewardAd) {
            this.rewardAd = rewardAd;
            loading = true;
            // Removes every pending message on the shared handler, cancelling the timeout of any
            // earlier load before scheduling this one.
            handler.removeCallbacksAndMessages(null);
            // Acts as a safety net: if the SDK never calls back, loading is cleared after 30 s so
            // getReadyReward can report ads again.
            handler.postDelayed(() -> loading = false,30 * 1000);
        }

        @Override
        public void onRewardVideoLoadFail(AdError adError) {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // Resetting loadStart lets the next load or show request retry immediately. The failed
            // ad stays tracked until a later successful load destroys it.
            loadStart = 0;
            if(listener != null){
                listener.error(adError.code+"",adData);
            }
            mFailedAds.add(rewardAd);
        }

        @Override
        public void onRewardVideoCached() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // The show goes through showRewardedVideo, which now finds this ad ready because
            // loading was just cleared. With no live activity, nothing plays and the wait stays
            // set.
            if(waitForPlay){
                if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()){
                    showRewardedVideo(AdVideoHelper.mainActivity.get(),adData,listener);
                }else if(subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()){
                    showRewardedVideo(subActivityRef.get(),adData,listener);
                }
            }
            // Elapsed time is computed before loadStart is zeroed. Example: a start at 1000 and a
            // cache at 4500 reports 3500.
            UnityNative.OnEvent("ADLOAD_REWARD_TIME:"+ GMAdID.getRewardAdId() +":"+(System.currentTimeMillis()-loadStart));
            loadStart = 0;
        }

        @Override
        public void onRewardVideoAdLoad() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // This ad is taken off the failed list before the failed ads are destroyed, so a late
            // success does not destroy itself.
            mFailedAds.remove(rewardAd);
            clearFailedAd();
            UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
        }
    }
}
