/*
 * Plays reward and full-screen videos through XSAdSdk.showAd and checks the order of callbacks. It
 * also checks which reward manager the settings choose, the eCPM averages and counts AdVideoHelper
 * keeps, and the cooldown between videos. Every test judges a playback by the list of callback
 * names that show returns.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.evnerex.android.qmshua.AppTestBase;
import com.evnerex.android.qmshua.ShuaMiMainActivity;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdVideoTest extends AppTestBase {
    /**
     * A full playback calls onAdPlay and then onAdOver.
     */
    private static final List<String> PLAYED = Arrays.asList("play", "over");

    /**
     * Asks for an ad through XSAdSdk.showAd, as a red-packet claim does, and returns the callbacks
     * it got, in order.
     */
    private static List<String> show(Activity activity, String type, boolean cdIgnor) {
        AdData adData = new AdData();
        adData.setType(type);
        adData.setCdIgnor(cdIgnor);
        // Callbacks are collected in the order they arrive, so the result compares directly with
        // PLAYED or with a lone "cd".
        List<String> calls = new ArrayList<>();
        XSAdSdk.showAd(activity, adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                calls.add("play");
            }

            @Override
            public void onAdOver() {
                calls.add("over");
            }

            @Override
            public void onAdError() {
                calls.add("error");
            }

            @Override
            public void onAdCD() {
                calls.add("cd");
            }
        });
        // "play" alone does not end the wait; only over, error or cd does.
        waitFor(type, () -> calls.contains("over") || calls.contains("error") || calls.contains("cd"));
        return calls;
    }

    @Test
    public void rewardVideoOnMsdkEndsInOnAdOverAndKeepsItsEcpm() {
        ShuaMiMainActivity main = startApp();
        // With the default settings the reward instance is the msdk manager.
        assertTrue(MediationManger.getReward1Instance() instanceof GMADRewardManager);
        assertEquals(PLAYED, show(main, AdVideoHelper.REWARD_VIDEO, false));
        AdVideoHelper helper = AdVideoHelper.getInstance();
        // the msdk stand-in's preEcpm "1500" is in cents
        assertEquals(1, helper.getVideoCount());
        // A preEcpm of 1500 cents becomes 15. With one video, the lifetime and daily averages both
        // equal 15.
        assertEquals(15f, helper.getVideoECPMAVG(), 0.001f);
        assertEquals(1, helper.getDailyECPMCount());
        assertEquals(15f, helper.getDailyECPMAVG(), 0.001f);
    }

    /**
     * The stand-in server's settings choose AnyThink with the system property mediation=0; the
     * settings are asked for again, since the Application asked before the property was set.
     */
    @Test
    public void rewardVideoOnAnyThinkEndsInOnAdOver() {
        // The property is set before the settings are fetched again, and it is cleared in finally
        // so that later tests get the default mediation.
        System.setProperty("mediation", "0");
        try {
            ServiceManager.getService(InitConfigService.class).checkConfigUpdate();
            ShuaMiMainActivity main = startApp();
            boolean splashShown = false;
            // The logged events are scanned for ATSPLASH_SHOW, which shows the changed setting
            // reached start-up.
            for (AppLog.Event event : AppLog.getEvents()) {
                splashShown |= event.name.equals("ATSPLASH_SHOW");
            }
            assertTrue(splashShown);
            assertTrue(MediationManger.getReward1Instance() instanceof ATADRewardManager);
            assertEquals(PLAYED, show(main, AdVideoHelper.REWARD_VIDEO, false));
            assertEquals(1, AdVideoHelper.getInstance().getVideoCount());
        } finally {
            System.clearProperty("mediation");
        }
    }

    /**
     * The full-screen video with cdIgnor is the one a red-packet claim asks for.
     */
    @Test
    public void videoWithinTheCooldownGetsOnAdCdUnlessItIgnoresIt() {
        ShuaMiMainActivity main = startApp();
        assertEquals(PLAYED, show(main, AdVideoHelper.REWARD_VIDEO, false));
        // The second reward video comes inside the cooldown, so it gets onAdCD alone, without
        // play.
        assertEquals(Collections.singletonList("cd"), show(main, AdVideoHelper.REWARD_VIDEO, false));
        // With cdIgnor true the full video plays despite the cooldown. The count becomes 2, so the
        // refused video was not counted.
        assertEquals(PLAYED, show(main, AdVideoHelper.FULL_VIDEO, true));
        assertEquals(2, AdVideoHelper.getInstance().getVideoCount());
        // Moving the looper's clock ahead by adCd seconds ends the cooldown, so the next reward
        // video plays again.
        ShadowLooper.idleMainLooper(ServiceManager.getService(InitConfigService.class).getAdCd(), TimeUnit.SECONDS);
        assertEquals(PLAYED, show(main, AdVideoHelper.REWARD_VIDEO, false));
    }
}
