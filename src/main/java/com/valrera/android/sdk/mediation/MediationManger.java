/*
 * Sets up AppLog and two mediation SDKs, GMMediationAdSdk and ATSDK, and hands out the provider
 * singletons for whichever SDK the init config selects. getMediationSupport reads that choice from
 * InitConfigService and caches it. Every provider getter, adPreLoad and showSplashAd branch on it,
 * and any value other than 1 falls to the ATSDK side. Code that needs the GM settings can go
 * through addTaskAfterMediationInitOver: it runs at once after configLoad, or is queued until
 * then. Splash ads come from either SDK but are always reported through one ATSplashAdListener.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediationManger {
    /**
     * These are the values InitConfigService.getMediation is compared against; -1 in MEDIA_SUPPORT
     * means the config has not been read yet.
     */
    private static final int MEDIATION_SUPPORT_TOPON = 0;
    private static final int MEDIATION_SUPPORT_MSDK = 1;
    /**
     * Volatile so it can be read without the lock; it is written under the class lock in
     * configLoad.
     */
    public static volatile boolean HASINIT = false;
    /**
     * Runnables waiting for configLoad; they are appended in addTaskAfterMediationInitOver and
     * drained in configLoad, both under the class lock.
     */
    public static List<Runnable> taskList = new ArrayList<>();
    private static int MEDIA_SUPPORT = -1;

    public static void initAppLog(Application application) {
        InitConfig initConfig = new InitConfig("YOUR_APPLOG_APP_ID", ChannelTools.getChannel());
        initConfig.setUriConfig(0);
        initConfig.setAutoStart(true);
        AppLog.init(application, initConfig);
    }

    public static int getMediationSupport() {
        // If getMediation itself returns -1, nothing is cached and the service is asked again on
        // every call.
        if (MEDIA_SUPPORT == -1) {
            MEDIA_SUPPORT = ServiceManager.getService(InitConfigService.class).getMediation();
        }
        return MEDIA_SUPPORT;
    }

    public static void initMediation(Context context) {
        initAppLog(ValreRaApplication.mApplication);
        GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                // Under the same lock as addTaskAfterMediationInitOver, so no task is queued
                // between the flag, the run and the clear.
                synchronized (MediationManger.class) {
                    HASINIT = true;
                    // Each task's exception is swallowed, so one failing task does not stop the
                    // rest. Clearing the list afterwards makes each queued task run once.
                    for (Runnable runnable : taskList) {
                        try {
                            runnable.run();
                        } catch (Exception e) {

                        }
                    }
                    taskList.clear();
                }
                // After unregistering, HASINIT stays true, so later tasks run directly on the
                // caller's thread.
                GMMediationAdSdk.unregisterConfigCallback(this);
            }
        });

        GMMediationAdSdk.initialize(context.getApplicationContext(),
                new GMAdConfig.Builder()
                        .setAppId("YOUR_GM_APP_ID")
                        .setAppName(UtilsHelper.getAppName(context))
                        .build());

        // Both SDKs are initialized here whichever mediation is selected.
        ATSDK.init(context, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
    }

    /**
     * Uses the same class lock as configLoad, so a task cannot be queued after the drain and left
     * unrun. A queued task runs later on the thread that delivers configLoad.
     */
    public static synchronized void addTaskAfterMediationInitOver(Runnable runnable) {
        if (HASINIT) {
            runnable.run();
        } else {
            taskList.add(runnable);
        }
    }

    /**
     * The listener is the ATSDK splash type even on the GM path, where events are translated and
     * passed null ad info.
     */
    public static void showSplashAd(final Activity activity, final ViewGroup container, final ATSplashAdListener listener) {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            final GMSplashAd gmSplashAd = new GMSplashAd(activity, "YOUR_GM_SPLASH_UNIT_ID");
            GMAdSlotSplash splashAdSlot = new GMAdSlotSplash.Builder()
                    .setImageAdSize(1080, 1920) //开屏广告图片宽高
                    .setSplashPreLoad(true)
                    .setMuted(false) //设置启动页视频是否有声
                    .setTimeOut(5000) //超时时间（毫秒）
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) //百度可以额外传递的个性化参数
                    .setSplashButtonType(1)
                    .setDownloadType(1)
                    .build();

            gmSplashAd.setAdSplashListener(new GMSplashAdListener() {
                @Override
                public void onAdShow() {
                    listener.onAdShow(null);
                    UnityNative.OnEvent("GMSPLASH_SHOW");
                }

                @Override
                public void onAdShowFail(AdError adError) {
                    listener.onNoAdError(null);
                }

                @Override
                public void onAdClicked() {
                    listener.onAdClick(null);
                }

                @Override
                public void onAdDismiss() {
                    listener.onAdDismiss(null, null);
                }

                // A skip is reported as a dismiss, the same as onAdDismiss, so callers see one
                // end-of-splash event.
                @Override
                public void onAdSkip() {
                    listener.onAdDismiss(null, null);
                }
            });

            UnityNative.OnEvent("GMSPLASH_LOAD_START");
            gmSplashAd.loadAd(splashAdSlot, new GMSplashAdLoadCallback() {

                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }

                @Override
                public void onSplashAdLoadSuccess() {
                    // The ad is shown into the container as soon as it loads, right after the
                    // caller is told.
                    listener.onAdLoaded(false);
                    gmSplashAd.showAd(container);
                    UnityNative.OnEvent("GMSPLASH_LOAD_OVER");
                }

                @Override
                public void onSplashAdLoadFail(AdError adError) {
                    listener.onNoAdError(null);
                }
            });
        } else {
            // The listener is built before splashAd exists, and an anonymous class can capture
            // only effectively final locals. The holder's field is filled in below before any load
            // starts.
            final ATSplashWrapper splashWrapper = new ATSplashWrapper();
            ATSplashAd splashAd = new ATSplashAd(activity, "YOUR_TOPON_SPLASH_PLACEMENT_ID", new ATSplashAdListener() {
                @Override
                public void onAdLoaded(boolean b) {
                    // Only a false flag forwards the load and shows the ad; with true, nothing is
                    // forwarded or shown, though the event is still logged.
                    if (!b) {
                        listener.onAdLoaded(b);
                        splashWrapper.splashAd.show(activity, container);
                    }
                    UnityNative.OnEvent("ATSPLASH_LOAD_OVER");
                }

                @Override
                public void onNoAdError(com.anythink.core.api.AdError adError) {
                    listener.onNoAdError(adError);
                }

                @Override
                public void onAdShow(ATAdInfo atAdInfo) {
                    listener.onAdShow(atAdInfo);
                    UnityNative.OnEvent("ATSPLASH_SHOW");
                }

                @Override
                public void onAdClick(ATAdInfo atAdInfo) {
                    listener.onAdClick(atAdInfo);
                }

                @Override
                public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                    // The SDK's extra splash info is not passed on; callers always receive null
                    // for it.
                    listener.onAdDismiss(atAdInfo, null);
                }

                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }
            });
            splashWrapper.splashAd = splashAd;
            // An ad that is already ready is shown at once with no load. LOAD_START is still
            // logged in that case.
            if (splashAd.isAdReady()) {
                splashAd.show(activity, container);
            } else {
                splashAd.loadAd();
            }
            UnityNative.OnEvent("ATSPLASH_LOAD_START");
        }
    }

    public static void adPreLoad(Activity activity) {
        // Preloads the selected SDK's two reward providers and its full-screen provider. GM calls
        // pass nulls and false; ATSDK calls pass the activity.
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            GMADRewardManager.getInstance().loadRewardAd(null, null, false);
            GMADFullManager.getInstance().loadRewardAd(null, null, false);
            GMADRewardManager2.getInstance().loadRewardAd(null, null, false);
        } else {
            ATADRewardManager.getInstance().loadRewardAd(activity, null);
            ATADFullManager.getInstance().loadRewardAd(activity, null);
            ATADRewardManager2.getInstance().loadRewardAd(activity, null);
        }
    }

    public static IAdVideoService getReward1Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager.getInstance();
        } else {
            return ATADRewardManager.getInstance();
        }
    }

    public static IAdVideoService getReward2Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager2.getInstance();
        } else {
            return ATADRewardManager2.getInstance();
        }
    }

    public static IAdInterService getInterInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADInterstitialManager.getInstance();
        } else {
            return ATADInterstitialManager.getInstance();
        }
    }

    public static IAdVideoService getFullInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADFullManager.getInstance();
        } else {
            return ATADFullManager.getInstance();
        }
    }

    public static String getUserFlag() {
        try {
            // Reads the rewardVideo label_name from the JSON string that the GM SDK stores under
            // "gm_usb". Any cast or parse failure returns null, and a missing label gives an empty
            // string from optString.
            if (GMMediationAdSdk.getGMSDKExtraInfo() != null && GMMediationAdSdk.getGMSDKExtraInfo().get("gm_usb") != null) {
                String gm_usb = (String) GMMediationAdSdk.getGMSDKExtraInfo().get("gm_usb");
                if (!TextUtils.isEmpty(gm_usb)) {
                    JSONObject jsonObject = new JSONObject(gm_usb);
                    JSONObject video = jsonObject.optJSONObject("rewardVideo");

                    if (video != null) {
                        return video.optString("label_name");
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static void onNewSubActivityCreate(Activity activity) {
        // Forwards only to the GM providers, whichever mediation is selected.
        GMADRewardManager.getInstance().onNewSubActivityCreate(activity);
        GMADFullManager.getInstance().onNewSubActivityCreate(activity);
        GMADRewardManager2.getInstance().onNewSubActivityCreate(activity);
    }

    public static void onNewSubActivityDestroy() {
        GMADRewardManager.getInstance().onNewSubActivityDestroy();
        GMADFullManager.getInstance().onNewSubActivityDestroy();
        GMADRewardManager2.getInstance().onNewSubActivityDestroy();
    }

    public static void onMainActivityResume() {
    }

    /**
     * Mutable holder that lets the splash listener reach an ad created after the listener.
     */
    private static class ATSplashWrapper {
        public ATSplashAd splashAd;
    }
}
