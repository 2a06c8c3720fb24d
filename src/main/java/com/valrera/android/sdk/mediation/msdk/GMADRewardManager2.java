/*
 * Loads and plays rewarded-video ads through the mediation SDK, using one lazily created shared
 * instance. loadRewardAd creates a GMRewardAd on the main activity, or else on the sub activity,
 * and starts its load with an AdLoadListener. showRewardedVideo plays the first ready ad with an
 * AdPlayListener; if no ad is ready, it starts a load with waitForPlay set so that
 * onRewardVideoCached plays the ad once it is cached. The class keeps shared state across these
 * calls: the loading flag, the loadStart time that spaces loads at least 10 s apart, and the
 * listener, adData and waitForPlay fields set by updateListener. Starting a show triggers a load
 * of the next ad, and failed ads are destroyed after a later load succeeds.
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

public class GMADRewardManager2 implements IAdVideoService {
    /**
     * Pending listener and request data read by the load callbacks; updateListener replaces them
     * together with waitForPlay.
     */
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    /**
     * True from the creation of an AdLoadListener until a load callback or the 30 s timeout; while
     * it is set, getReadyReward offers no ad.
     */
    private boolean loading;
    /**
     * Start time of the last load in ms, or 0 when none is pending; because now minus 0 always
     * exceeds 10 000, a value of 0 never blocks a load.
     */
    private volatile long loadStart = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When true, onRewardVideoCached shows the cached ad at once to the stored listener.
     */
    private volatile boolean waitForPlay = false;
    /**
     * Ads that are loading or loaded, in request order; an ad leaves this list when it is shown or
     * cleaned.
     */
    private List<GMRewardAd> mRewardVideoAds = new ArrayList<>();
    /**
     * Ads whose load failed; they stay here until clearFailedAd destroys them after a later load
     * succeeds.
     */
    private List<GMRewardAd> mFailedAds = new ArrayList<>();
    private static GMADRewardManager2 adManager;
    /**
     * Fallback activity, used for creating and showing ads when AdVideoHelper.mainActivity is
     * missing or finishing.
     */
    private WeakReference<Activity> subActivityRef;

    /**
     * The null check and the assignment are not synchronized.
     */
    public static GMADRewardManager2 getInstance(){
        if(adManager == null){
            adManager = new GMADRewardManager2();
        }
        return adManager;
    }

    /**
     * 广告加载回调
     */
    private class AdLoadListener implements GMRewardedAdLoadCallback {
        private GMRewardAd rewardAd;

        /**
         * Building the listener marks a load in progress: it drops every pending handler post,
         * including an earlier timeout, and schedules a reset of loading after 30 s in case no
         * callback arrives.
         */
        public AdLoadListener(GMRewardAd rewardAd) {
            this.rewardAd = rewardAd;
            loading = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                loading = false;
            }, 30_000);
        }

        @Override
        public void onRewardVideoLoadFail(AdError e) {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            loadStart = 0;
            if (listener != null) {
                listener.error(e.code + "", adData);
            }
            mFailedAds.add(rewardAd);
        }

        @Override
        public void onRewardVideoAdLoad() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            mFailedAds.remove(rewardAd);
            clearFailedAd();
            UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
        }

        @Override
        public void onRewardVideoCached() {
            // Cleared before the show below, because getReadyReward returns null while loading is
            // set.
            loading = false;
            handler.removeCallbacksAndMessages(null);
            if(waitForPlay){
                if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()) {
                    showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, listener);
                } else {
                    if(subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()){
                        showRewardedVideo(subActivityRef.get(), adData, listener);
                    }
                }
            }
            // Reports the load time measured from loadStart, then zeroes loadStart so the next
            // load is not blocked by the 10 s check.
            UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + GMAdID.getReward2AdId() + ":" + (System.currentTimeMillis() - loadStart));
            loadStart = 0;

        }

    }

    /**
     * 广告加载
     */
    public void loadRewardAd(AdData data,XSAdSdk.OnAdShowListner listner, boolean waitForPlay) {
        // 有可用广告则返回
        if (getReadyReward() != null) {
            return;
        }

        //距离上次请求10s内不发起请求
        long now = System.currentTimeMillis();
        // With a start at t, a call at t+10 000 ms is still refused and a call at t+10 001 ms goes
        // ahead.
        if (now - loadStart <= 10_000) {
            return;
        }

        GMRewardAd rewardAd = null;
        if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()) {
            rewardAd = new GMRewardAd(AdVideoHelper.mainActivity.get(), GMAdID.getReward2AdId());
        } else {
            if(subActivityRef != null && subActivityRef.get() != null && !subActivityRef.get().isFinishing()){
                rewardAd = new GMRewardAd(subActivityRef.get(), GMAdID.getReward2AdId());
            }
        }
        // 无初始化上下文
        if(rewardAd == null){
            UnityNative.OnEvent(getVideoType() + ":NOACTIVITYLOAD");
            if(listner != null){
                listner.error("-1", data);
            }
            return;
        }
        // The listener is constructed before loadAd runs, so loading is already true and the
        // timeout is set when the request goes out.
        rewardAd.loadAd(getAdSlot(), new AdLoadListener(rewardAd));

        //记录请求开始的时间
        onAdLoadStart();
        mRewardVideoAds.add(rewardAd);
        // preLoad passes nulls and false here, which drops any pending play.
        updateListener(waitForPlay, listner, data);
    }

    /**
     * 获取缓存中的广告对象，用于播放
     */
    private GMRewardAd getReadyReward() {
        // While a load is in flight, even an older ready ad is not offered.
        if (loading) {
            return null;
        }
        for (GMRewardAd ad : mRewardVideoAds) {
            if (ad.isReady()) {
                return ad;
            }
        }
        return null;
    }

    /**
     * 请求开始于
     */
    private synchronized void onAdLoadStart() {
        // A load starts only 10 seconds after the last start, so each load sets its own start
        // time, also over one left by a load that never cached.
        loadStart = System.currentTimeMillis();
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    /**
     * 获取广告配置
     */
    private GMAdSlotRewardVideo getAdSlot() {
        // A new slot is built for each load: the user ID is the phone ID, orientation is portrait,
        // sound is on, and GDT autoplay is unmuted.
        return new GMAdSlotRewardVideo.Builder()
                .setUserID(UnityNative.getPhoneID())
                .setOrientation(Configuration.ORIENTATION_PORTRAIT)
                .setMuted(false)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().setGDTAutoPlayMuted(false).build()) // 优量汇
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) // 百度
                .build();
    }

    @Override
    public void showVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        showRewardedVideo(activity, data, listner);
    }

    /**
     * 检查广告状态
     */
    @Override
    public AdStatusInfo checkAdStatus() {
        // hasAd and ecpm come from the first ready ad; ecpm stays 0.0 when no ad is ready or the
        // reflective read fails.
        GMRewardAd rewardAd = getReadyReward();
        boolean hasAd = false;
        double ecpm = 0.0d;
        if(rewardAd != null){
            hasAd = true;
            ecpm = checkECPM(rewardAd);
        }
        return new AdStatusInfo(hasAd, loading, ecpm);
    }

    /**
     * 清理数据
     */
    @Override
    public void clearPlay() {
        // Dropping the listener means later load callbacks report to no one.
        updateListener(false, null, null);
    }

    /**
     * 预加载
     */
    @Override
    public void preLoad() {
        clearPlay();
        loadRewardAd(null, null, false);
    }

    /**
     * 获取ecpm信息，通过反射读取SDK内部缓存的广告
     */
    private double checkECPM(GMRewardAd rewardAd){
        // Reads a list of TTBaseAd by reflection through a private field and method, then divides
        // the first ad's pre-eCPM obtained through p.a by 100, so a parsed value of 1250 gives
        // 12.5; any exception leaves the result at 0.
        double ecpm = 0;
        try{
            Class<?> cMethodClz = Class.forName("bykvm_19do.bykvm_19do.bykvm_if122.bykvm_19do.bykvm_new1.c");
            Method m = cMethodClz.getDeclaredMethod("u");
            m.setAccessible(true);
            Field field = GMRewardAd.class.getDeclaredField("b");
            field.setAccessible(true);
            List<TTBaseAd> ads = (List<TTBaseAd>)m.invoke(field.get(rewardAd));
            if(ads != null && !ads.isEmpty()) {
                AdSlot ttSlotConfig = new AdSlot.Builder().build();
                ecpm = Utils.getFloatValue(p.a(ttSlotConfig, ads.get(0), true).getPreEcpm())/100f;
            }
        }catch (Exception e){

        }
        return ecpm;
    }

    /**
     * 展示广告
     */
    public void showRewardedVideo(Activity activity, AdData data, XSAdSdk.OnAdShowListner listner) {
        // 没有可用广告
        GMRewardAd rewardAd = getReadyReward();
        // With no ready ad, a load flagged for play starts if more than 10 s have passed since
        // loadStart; otherwise the call reports 2005 and stores the listener so that the in-flight
        // load's cache callback plays the ad.
        if (rewardAd == null) {
            long now = System.currentTimeMillis();
            //如果可以加载广告则加载广告
            if(now - loadStart > 10_000){
                loadRewardAd(data, listner, true);
            } else {
                listner.error("2005", data);
                updateListener(true, listner, data);
            }
            UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
        } else {
            // The ready ad is claimed: pending state is cleared and the ad is removed from the
            // list so it cannot be shown twice, and the show then runs on the UI thread.
            updateListener(false, null, null);
            mRewardVideoAds.remove(rewardAd);
            activity.runOnUiThread(() -> {
                rewardAd.setRewardAdListener(new AdPlayListener(data, listner, rewardAd));
                rewardAd.showRewardAd(activity);
            });
        }
    }

    /**
     * 广告播放监听器
     */
    private class AdPlayListener implements GMRewardedAdListener{
        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private GMRewardAd rewardAd;
        /**
         * Limits the click event to once per show; onRewardedAdShow resets it.
         */
        private volatile boolean hasClick;

        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner,GMRewardAd rewardAd){
            this.adData = adData;
            this.listner = listner;
            this.rewardAd = rewardAd;
        }

        @Override
        public void onRewardedAdShow() {
            hasClick = false;
            if(rewardAd != null){
                GMAdEcpmInfo ecpmInfo =  rewardAd.getShowEcpm();
                if(ecpmInfo != null){
                    AdVideoHelper.getInstance().onVideoPlay(ecpmInfo.getPreEcpm());
                    if(this.adData != null){
                        if (ecpmInfo.getReqBiddingType() == 1
                                || ecpmInfo.getReqBiddingType() == 2){
                            float cpm = Utils.getFloatValue(ecpmInfo.getPreEcpm()) / 100f;
                            this.adData.setBidding("" + cpm);
                        }
                        this.adData.setPreCpm(Utils.getFloatValue(ecpmInfo.getPreEcpm()));
                        this.adData.setAdSourceId(ecpmInfo.getAdNetworkRitId() + "");
                    }
                }
            }
            if(this.adData != null){
                this.adData.setFlag(MediationManger.getUserFlag());
            }
            if(listner != null){
                listner.startPlay(adData);
            }
            // Zeroing loadStart lets the next-ad load below pass the 10 s check.
            loadStart = 0;
            loadRewardAd(null, null, false);

        }

        @Override
        public void onRewardClick() {
            PatchHelper.getInstance().onPatchAction("onRewardClick");
            if(!hasClick){
                hasClick = true;
                if(this.adData != null) {
                    UnityNative.OnEvent(getVideoType() + "_ADS_CLICK:" + this.adData.getAdSourceId());
                }
            }
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {

        }

        @Override
        public void onRewardedAdClosed() {
            if(listner != null){
                listner.reward(true, adData);
            }
            cleanRewardAd(rewardAd);
        }

        @Override
        public void onVideoComplete() {
            if(listner != null && adData != null){
                adData.setComplete(true);
            }
        }

        @Override
        public void onVideoError() {
            if(listner != null){
                listner.error("-1", adData);
            }
        }

        @Override
        public void onSkippedVideo() {

        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            if(listner != null){
                listner.error(adError.code + "", adData);
            }
            cleanRewardAd(rewardAd);
            loadRewardAd(null, null, false);
        }
    }

    /**
     * 更新广告监听设置
     */
    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listner, AdData data){
        // Passing false and nulls cancels a pending play.
        this.waitForPlay = waitForPlay;
        this.listener = listner;
        this.adData = data;
    }

    /**
     * 获取视频类型
     */
    @Override
    public String getVideoType() {
        // Prefix for the load, show and click events sent to UnityNative.
        return "GMReward2";
    }

    @Override
    public void onNewSubActivityCreate(Activity activity) {
        if(subActivityRef != null){
            subActivityRef.clear();
        }
        subActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onNewSubActivityDestroy() {
        if(subActivityRef != null){
            subActivityRef.clear();
            subActivityRef = null;
        }
    }

    /**
     * Removes the ad from the ready list and destroys it, swallowing any exception from destroy.
     */
    private void cleanRewardAd(GMRewardAd rewardAd) {
        mRewardVideoAds.remove(rewardAd);
        try {
            rewardAd.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * 清理加载失败的广告
     */
    private void clearFailedAd() {
        // cleanRewardAd does not modify mFailedAds, so iterating over it here is sound; the list
        // is emptied once every ad in it has been cleaned.
        try {
            for (GMRewardAd rewardAd : mFailedAds) {
                cleanRewardAd(rewardAd);
            }
            mFailedAds.clear();
        } catch (Exception e) {
        }
    }

}
