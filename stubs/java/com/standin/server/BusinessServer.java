package com.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's business server (server_url, localhost:18080): red packets, tasks, sign-in,
 * WeChat binding and withdrawals, kept in memory per phoneId.
 */
public class BusinessServer {
    private static final int PORT = 18080;
    /**
     * Start-up settings, answered to xigua/init/config with the mediation of the system property
     * mediation, read at each answer: 1 (the default) is msdk, any other value AnyThink.
     */
    private static final String INIT_CONFIG = "{biddingOpen:false, forceCfgs:[{times:[10,-1], rate:[5]}],"
            + " insertionConfig:'10_2,30_5', withdrawMode:1, withdrawLimit:3, withdrawSecondLimit:80,"
            + " dramaFreeLimit:6, unLockLimit:3, dramaCirclePeriod:20, recommendDramaId:5108,"
            + " moreWd:false, optimizePop:false, adCd:15}";
    /** Red packets a day must reach to count as a login day of the withdraw tiers. */
    private static final int DAILY_PACKETS = JSON.parseObject(INIT_CONFIG).getIntValue("withdrawSecondLimit");
    /** From this many red packets a day, the day is in anti-addiction mode. */
    private static final int ANTI_PACKETS = 200;
    private static final int FULL_VIDEO_LEVELS = 5;
    private static final int PLAY_TIME = 15;
    /** Red packets per user level. */
    private static final int LEVEL_PACKETS = 10;
    /**
     * Reward rule, in cents: the red packet of level n gives max(10, 101 - n), twice that after a
     * video; a drama unlock gives the next level's packet; task n gives 50 * n; sign-in day d gives 10 * d.
     */
    private static final long TASK_CENTS = 50;
    private static final long SIGN_CENTS = 10;
    /** Withdraw tiers, ids 1..5; the first is the one-time tier. */
    private static final String[] TIERS = {"0.3", "300", "500", "1000", "2000"};
    private static final int[] TIER_DAYS = {0, 3, 10, 15, 0};
    private static final int[] TIER_LEVELS = {0, 31, 32, 33, 34};

    private static final Map<String, User> USERS = new HashMap<>();
    private static HttpServer server;

    private static class User {
        long cents;
        int claimed;
        LocalDate packetDay;
        int todayPackets;
        int loginDays;
        Set<Integer> tasks = new HashSet<>();
        int signDays;
        LocalDate signDay;
        int specialGates;
        String openId;
        String nickName;
        String avatar;
        boolean firstTierUsed;
        List<JSONObject> withdrawals = new ArrayList<>();
    }

    /**
     * Returns at once when the port is already served, by this class or its copy in another class
     * loader.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/", BusinessServer::handle);
            s.start();
            server = s;
        } catch (BindException e) {
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = answer(exchange.getRequestURI().getPath().substring(1), request);
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static JSONObject answer(String action, JSONObject req) {
        User u = USERS.computeIfAbsent(req.getString("phoneId"), k -> new User());
        LocalDate today = LocalDate.now();
        if (!today.equals(u.packetDay)) {
            u.packetDay = today;
            u.todayPackets = 0;
        }
        switch (action) {
            case "xigua/init/config":
                return ok(JSON.parseObject(INIT_CONFIG).fluentPut("mediation", Integer.getInteger("mediation", 1)), "");
            case "base/tv/config/v4":
                float[] taskRewards = new float[30];
                for (int i = 1; i < taskRewards.length; i++) {
                    taskRewards[i] = TASK_CENTS * i / 100f;
                }
                return ok(new JSONObject().fluentPut("fullvideo", FULL_VIDEO_LEVELS).fluentPut("playTime", PLAY_TIME)
                        .fluentPut("achiveTaskReward", taskRewards), "");
            case "xigua/gate/reportV1":
                return ok(new JSONObject().fluentPut("antiTag", u.todayPackets >= ANTI_PACKETS ? 1 : 0)
                        .fluentPut("huanChongStatus", false).fluentPut("level", level(u))
                        .fluentPut("nextLevelTitleCount", (u.claimed / LEVEL_PACKETS + 1) * LEVEL_PACKETS), "");
            case "xigua/gate/rewardV1": {
                int gate = req.getIntValue("gateNumber");
                if (gate <= u.claimed) {
                    return refuse("100008", "该红包已领取");
                }
                u.claimed = gate;
                if (++u.todayPackets == DAILY_PACKETS) {
                    u.loginDays++;
                }
                return reward(u, packetCents(gate) * (req.getIntValue("rewardType") == 1 ? 2 : 1));
            }
            case "xigua/redpack/task/show":
            case "xigua/redpack/task/reward": {
                int taskId = req.getIntValue("taskId");
                if (u.tasks.contains(taskId)) {
                    return refuse("100008", "该任务奖励已领取");
                }
                if (action.endsWith("show")) {
                    return ok(new JSONObject().fluentPut("amount", text(TASK_CENTS * taskId)).fluentPut("huanChongStatus", false), "");
                }
                u.tasks.add(taskId);
                return reward(u, TASK_CENTS * taskId);
            }
            case "xigua/fn/task/draw":
                return reward(u, packetCents(u.claimed + 1));
            case "xigua/reportSpecialGateCount":
                return ok(new JSONObject().fluentPut("count", ++u.specialGates), "");
            case "xigua/rewardExplain/v1":
                return ok(withdrawConfig(u), "");
            case "withdraw":
                return withdraw(u, req.getIntValue("n") - 1);
            case "withdraw/list":
                JSONArray records = new JSONArray();
                if (req.getIntValue("maxId") == 0) {
                    records.addAll(u.withdrawals);
                }
                return ok(records, "");
            case "xigua/sign/info":
                return ok(signInfo(u, today), "");
            case "xigua/sign/reward":
                if (today.equals(u.signDay)) {
                    return refuse("100008", "今日已签到");
                }
                if (u.signDays >= 7) {
                    return refuse("100008", "七天签到已完成");
                }
                long cents = SIGN_CENTS * (u.signDays + 1);
                u.signDays++;
                u.signDay = today;
                return reward(u, cents);
            case "xigua/wx/bind":
                u.openId = req.getString("openId");
                u.nickName = req.getString("nickName");
                u.avatar = req.getString("avatar");
                return ok(new JSONObject().fluentPut("nickName", u.nickName).fluentPut("avatar", u.avatar), "");
            default:
                return null;
        }
    }

    private static int level(User u) {
        return u.claimed / LEVEL_PACKETS + 1;
    }

    private static long packetCents(int level) {
        return Math.max(10, 101 - level);
    }

    private static JSONObject withdrawConfig(User u) {
        JSONArray items = new JSONArray();
        for (int i = 0; i < TIERS.length; i++) {
            String tip = "账户余额满足" + TIERS[i] + "元"
                    + (TIER_DAYS[i] > 0 ? "\n累计登录" + TIER_DAYS[i] + "天，并且每天领取" + DAILY_PACKETS + "个红包" : "")
                    + (TIER_LEVELS[i] > 0 ? "\n用户等级达到" + TIER_LEVELS[i] + "级" : "") + "即可提现";
            items.add(new JSONObject().fluentPut("id", i + 1).fluentPut("balance", TIERS[i]).fluentPut("type", i == 0 ? 1 : 2)
                    .fluentPut("residue", i == 0 && !u.firstTierUsed ? 1 : 0).fluentPut("tipBar1", tip)
                    .fluentPut("daysLogin", u.loginDays).fluentPut("totalDdays", TIER_DAYS[i]).fluentPut("totalLevel", TIER_LEVELS[i]));
        }
        return new JSONObject().fluentPut("level", level(u)).fluentPut("withdrawConfigs", items).fluentPut("tipBarList",
                new String[]{"0.3元为新人专享，限提现1次", "每天领取" + DAILY_PACKETS + "个红包记为登录1天", "提现申请审核通过后1-3个工作日到账"});
    }

    /**
     * The one-time tier is paid at once and, as the app has it, not taken off the balance; the
     * others are held for audit (100025), the balance left as it is.
     */
    private static JSONObject withdraw(User u, int tier) {
        if (u.openId == null) {
            return refuse("100001", "请先绑定微信");
        }
        if (tier < 0 || tier >= TIERS.length) {
            return refuse("100002", "提现额度未开启");
        }
        long cents = new BigDecimal(TIERS[tier]).movePointRight(2).longValueExact();
        if (tier == 0 && u.firstTierUsed) {
            return refuse("100008", "您已领取该福利");
        }
        if (cents > u.cents) {
            return refuse("100005", "余额不足，无法提现");
        }
        if (u.loginDays < TIER_DAYS[tier]) {
            return refuse("100006", "提现须满足登录天数条件");
        }
        if (level(u) < TIER_LEVELS[tier]) {
            return refuse("100007", "提现须满足用户等级条件");
        }
        u.firstTierUsed |= tier == 0;
        u.withdrawals.add(0, new JSONObject().fluentPut("status", tier == 0 ? 4 : 0).fluentPut("msg", tier == 0 ? "已到账" : "审核中")
                .fluentPut("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .fluentPut("amount", TIERS[tier]));
        return tier == 0 ? ok(new JSONObject().fluentPut("balance", text(u.cents)), "提现成功") : refuse("100025", "提现申请已提交，等待审核");
    }

    /**
     * The seven days: those signed are claimed (2), the next one is claimable (1) unless today is
     * signed. The sign-in ends with the seventh day.
     */
    private static JSONObject signInfo(User u, LocalDate today) {
        boolean signed = today.equals(u.signDay);
        int done = Math.min(u.signDays, 7);
        JSONArray days = new JSONArray();
        for (int d = 0; d < 7; d++) {
            days.add(new JSONObject().fluentPut("cashBetween", text(SIGN_CENTS * (d + 1)))
                    .fluentPut("status", d < done ? 2 : d == done && !signed ? 1 : 0));
        }
        return new JSONObject().fluentPut("allDays", u.signDays).fluentPut("isTodaySign", signed).fluentPut("rewardConfList", days);
    }

    private static JSONObject reward(User u, long cents) {
        u.cents += cents;
        return ok(new JSONObject().fluentPut("amount", text(cents)).fluentPut("balance", text(u.cents)), "");
    }

    private static String text(long cents) {
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }

    private static JSONObject ok(Object data, String msg) {
        return refuse("0", msg).fluentPut("data", data);
    }

    private static JSONObject refuse(String code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("timeStamp", System.currentTimeMillis());
    }
}
