package com.valrera.android.xsbusi;

import com.evnerex.android.qmshua.AppTestBase;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.Utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BusiRulesTest extends AppTestBase {
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Waits for the two configs the Application fetches (adCd 15 is the stand-in's, 30 the
     * default), so no later answer re-syncs the clock.
     */
    private static void waitForStartConfigs() {
        waitFor("start-up configs", () -> ServiceManager.getService(RedPacketServiceV3.class).isConfigReady()
                && ServiceManager.getService(InitConfigService.class).getAdCd() == 15);
    }

    /**
     * Posts as the services do and returns where the answer was routed: "ok amount",
     * "server code msg" or "fail code msg".
     */
    private static String post(String action, Map<String, Object> params) {
        AtomicReference<String> routed = new AtomicReference<>();
        BaseService.postRequest(action, params, new BaseService.RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketValue respBean, String resp) {
                routed.set("ok " + respBean.data.amount);
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String data) {
                routed.set("fail " + errorCode + " " + data);
            }

            @Override
            public void onPostRequestServerError(String action, String errorCode, String data) {
                routed.set("server " + errorCode + " " + data);
            }
        });
        waitFor(action, () -> routed.get() != null);
        return routed.get();
    }

    @Test
    public void serviceMadeAnewReadsBackTheSavedConfig() {
        waitForStartConfigs();
        // The request thread saves a config just after it takes it.
        waitFor("saved configs", () -> new RedPacketServiceV3().isConfigReady() && new InitConfigService().getAdCd() == 15);
        RedPacketServiceV3 redPackets = new RedPacketServiceV3();
        // task n pays 50 * n cents
        assertEquals(1.5f, redPackets.getTaskRewardValue(3), 0.001f);
    }

    @Test
    public void answersAreRoutedByTheirCode() {
        waitForStartConfigs();
        Map<String, Object> gate = new HashMap<>();
        gate.put("gateNumber", 1);
        gate.put("rewardType", 0);
        assertEquals("ok 1", post("xigua/gate/rewardV1", gate));
        TimeService time = ServiceManager.getService(TimeService.class);
        time.syncServerTime(1);
        assertEquals("server 100008 该红包已领取", post("xigua/gate/rewardV1", gate));
        assertTrue("a refusal's timeStamp syncs the clock too", time.getCurrentTime() > DAY);
        // the stand-in answers an unknown action with 404: no answer
        assertEquals("fail 1 请检查您的网络链接", post("xigua/none", null));
        Map<String, Object> user = new HashMap<>();
        user.put("openId", "o1");
        post("xigua/wx/bind", user);
        Map<String, Object> tier = new HashMap<>();
        tier.put("n", 1);
        assertEquals("ok null", post("withdraw", tier));
        // the record list it made does not parse into the red-packet bean
        assertEquals("fail 2 数据处理异常", post("/withdraw/list", null));
    }

    @Test
    public void dailyCountsStartAgainOnTheNextServerDay() {
        waitForStartConfigs();
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        AdVideoHelper videos = AdVideoHelper.getInstance();
        redPackets.addDailySUCCount();
        redPackets.addDailySUCCount();
        videos.onVideoPlay("1500");
        assertEquals(2, redPackets.getDailySUCCount());
        assertEquals(1, videos.getDailyECPMCount());
        TimeService time = ServiceManager.getService(TimeService.class);
        time.syncServerTime(time.getCurrentTime() + DAY);
        // the day's first red-packet config stores its anti mode before any packet is claimed
        redPackets.setAntiMode(0);
        assertEquals(0, redPackets.getDailySUCCount());
        assertEquals(0, videos.getDailyECPMCount());
        redPackets.addDailySUCCount();
        videos.onVideoPlay(12.0);
        assertEquals(1, redPackets.getDailySUCCount());
        assertEquals(1, videos.getDailyECPMCount());
        assertEquals(12f, videos.getDailyECPMAVG(), 0.001f);
        // the lifetime counts go on: (15 + 12) / 2
        assertEquals(2, videos.getVideoCount());
        assertEquals(13.5f, videos.getVideoECPMAVG(), 0.001f);
    }

    @Test
    public void isSameDayComparesTheCalendarDayAndYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2023, Calendar.JUNE, 10, 0, 0, 0);
        long start = calendar.getTimeInMillis();
        assertTrue(Utils.isSameDay(start, start + DAY - 1000));
        assertFalse(Utils.isSameDay(start - 1000, start));
        // day 161 of 2024, as 2023-06-10 is day 161 of 2023
        calendar.set(2024, Calendar.JUNE, 9, 0, 0, 0);
        assertFalse(Utils.isSameDay(start, calendar.getTimeInMillis()));
    }
}
