/*
 * Picks which mediation video provider should play an ad and keeps running eCPM statistics in
 * DataCenter. When bidding is open, getAdVideoService asks the two reward providers and the
 * full-screen provider for the eCPM of their ready ad and returns the highest. While checking, it
 * preloads any provider that is neither ready nor loading. Every other ad type goes straight to
 * the full-screen provider. onVideoPlay feeds each played eCPM into an all-time count, average and
 * sum, and into a daily count and average. checkDailyData clears the daily figures whenever the
 * stored date differs from today's date taken from TimeService.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdVideoHelper {
    public static final String FULL_VIDEO = "full_video";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String DP_AD = "dp_video";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER_AD = "banner";
    public static final String NATIVE_AD = "native";
    public static final String FAKE_FULL = "fakefull";
    /**
     * DataCenter keys for the all-time figures; the DAILY keys below hold the same kind of
     * figures, but only for the day stored under KEY_DAILY_DATE.
     */
    private static final String KEY_ECPM_AVG = "ECPM_AVG";
    private static final String KEY_ECPM_COUNT = "ECPM_COUNT";
    private static final String KEY_ECPM_ARPU = "ECPM_ARPU";
    private static final String KEY_DAILY_ECPM_COUNT = "ECPM_DAILY_COUNT";
    private static final String KEY_DAILY_ECPM_AVG = "ECPM_DAILY_AVG";
    private static final String KEY_DAILY_DATE = "ECPM_DAILY_DATE";
    /**
     * Two-digit year, month and day only, so any two times on the same calendar day (default time
     * zone) format to equal strings.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
    private static AdVideoHelper adVideoHelper;
    /**
     * Held weakly so a finished Activity can still be collected; get() may return null.
     */
    public static WeakReference<Activity> mainActivity;

    /**
     * Lazily created; synchronized so two threads cannot each build an instance.
     */
    public static synchronized AdVideoHelper getInstance() {
        if (adVideoHelper == null) {
            adVideoHelper = new AdVideoHelper();
        }
        return adVideoHelper;
    }

    public void onGameStart(Activity activity) {
        // Stores the activity and starts preloading the selected SDK's three video providers
        // before signalling game start.
        mainActivity = new WeakReference<>(activity);
        MediationManger.adPreLoad(activity);
        XSAdSdk.onGameStart();
    }

    public IAdVideoService getAdVideoService(AdData adData) {
        try {
            // Only reward requests are compared by eCPM; interstitial, banner, native and any
            // other type get the full-screen provider.
            if (AdVideoHelper.REWARD_VIDEO.equals(adData.getType())) {
                // With bidding closed, the first reward provider is returned with no readiness
                // check or preload.
                if(!ServiceManager.getService(InitConfigService.class).isBiddingOpen()){
                    return MediationManger.getReward1Instance();
                }else{
                    IAdVideoService service1 = MediationManger.getReward1Instance();
                    IAdVideoService service2 = MediationManger.getReward2Instance();
                    IAdVideoService service3 = MediationManger.getFullInstance();
                    // Each call may start a preLoad on an idle provider as a side effect, so all
                    // three are checked before any choice is made.
                    double reward1ECPM = getEcpmAndCheckService(service1);
                    double reward2ECPM = getEcpmAndCheckService(service2);
                    double fullECPM = getEcpmAndCheckService(service3);

                    // If neither reward provider has a ready ad, service1 wins even when the
                    // full-screen provider has one; e.g. 0, 0, 3.5 returns service1.
                    if (reward1ECPM == 0 && reward2ECPM == 0) {
                        return service1;
                    } else {
                        // Ties favour service1, then service2: 2.0, 2.0, 1.0 returns service1;
                        // 1.0, 3.0, 3.0 returns service2.
                        if (reward1ECPM >= reward2ECPM && reward1ECPM >= fullECPM) {
                            return service1;
                        } else if (reward2ECPM >= reward1ECPM && reward2ECPM >= fullECPM) {
                            // Whenever service1 is passed over, clearPlay is called on it before
                            // another provider is returned.
                            service1.clearPlay();
                            return service2;
                        } else {
                            service1.clearPlay();
                            return service3;
                        }
                    }
                }
            } else {
                return MediationManger.getFullInstance();
            }
        } catch (Exception e) {
            // A null adData or any failure inside the providers lands here; the request is logged
            // as JSON and the method returns null.
            XSSDKDebug.onError("ERROR_GETADSERVICE:" + JSON.toJSONString(adData));
        }
        return null;
    }

    /**
     * Gives the top ad's eCPM only when status is ready and has ad info; every other case gives 0.
     * A null status also skips the preload.
     */
    private double getEcpmAndCheckService(IAdVideoService service) {
        AdStatusInfo statusInfo = service.checkAdStatus();
        if (statusInfo != null && statusInfo.isReady() && statusInfo.getATTopAdInfo() != null) {
            return statusInfo.getATTopAdInfo().getEcpm();
        }
        // Preloads only an idle provider, so a load already in progress is not restarted.
        if (statusInfo != null && !statusInfo.isReady() && !statusInfo.isLoading()) {
            service.preLoad();
        }
        return 0f;
    }

    public void onVideoPlay(String ecpm){
        // The string's float value is divided by 100, e.g. "250" becomes 2.5.
        onVideoPlay(Utils.getFloatValue(ecpm) / 100.0f);
    }

    /**
     * Synchronized so the read-modify-write of both the all-time and daily figures runs as one
     * step per play.
     */
    public synchronized void onVideoPlay(double ecpm) {
        float floatECPM = (float) ecpm;
        addNewECPM(floatECPM);
        addDailyECPM(floatECPM);
    }

    private void addNewECPM(float floatECPM) {
        int count = DataCenter.getInt(KEY_ECPM_COUNT, 0);
        float avg = DataCenter.getFloat(KEY_ECPM_AVG, 0);
        float arpu = DataCenter.getFloat(KEY_ECPM_ARPU, 0);
        // Zero or negative eCPM is ignored, so it neither raises the count nor lowers the average.
        if (floatECPM > 0) {
            count++;
            DataCenter.putInt(KEY_ECPM_COUNT, count);
            // Incremental mean: an average of 2.0 over 3 plays plus 4.0 gives (2.0*3 + 4.0)/4 =
            // 2.5.
            DataCenter.putFloat(KEY_ECPM_AVG, (avg * (count - 1) + floatECPM) / count);
            // Despite the key name, this is a running sum of every positive eCPM, not a per-user
            // average.
            DataCenter.putFloat(KEY_ECPM_ARPU, arpu + floatECPM);
        }
    }

    private void addDailyECPM(float floatECPM) {
        // Clearing stale figures first makes the first play of a new day start from a count of
        // zero.
        checkDailyData();
        int count = DataCenter.getInt(KEY_DAILY_ECPM_COUNT, 0);
        float avg = DataCenter.getFloat(KEY_DAILY_ECPM_AVG, 0);
        if (floatECPM > 0) {
            count++;
            DataCenter.putInt(KEY_DAILY_ECPM_COUNT, count);
            DataCenter.putFloat(KEY_DAILY_ECPM_AVG, (avg * (count - 1) + floatECPM) / count);
            // The date is written only when a positive eCPM is recorded. After a zero play on a
            // new day, the old date stays, and the next check clears the already-empty figures
            // again.
            DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
        }
    }

    private synchronized void checkDailyData() {
        String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String last = DataCenter.getString(KEY_DAILY_DATE, null);
        // A missing date, either never written or cleared, also differs from today and so triggers
        // the reset.
        if (!today.equals(last)) {
            DataCenter.remove(KEY_DAILY_ECPM_COUNT);
            DataCenter.remove(KEY_DAILY_ECPM_AVG);
        }
    }

    public int getDailyECPMCount() {
        // Checking first makes figures left over from an earlier day read as 0.
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_ECPM_COUNT, 0);
    }

    public float getDailyECPMAVG() {
        checkDailyData();
        return DataCenter.getFloat(KEY_DAILY_ECPM_AVG, 0);
    }

    public void clearDailyVideo() {
        // Removing the date as well means the next checkDailyData sees no stored date and resets.
        DataCenter.remove(KEY_DAILY_DATE);
        DataCenter.remove(KEY_DAILY_ECPM_COUNT);
        DataCenter.remove(KEY_DAILY_ECPM_AVG);
    }

    public int getVideoCount() {
        // All-time figures are never reset by this class.
        return DataCenter.getInt(KEY_ECPM_COUNT, 0);
    }

    public float getVideoECPMAVG() {
        return DataCenter.getFloat(KEY_ECPM_AVG, 0);
    }
}
