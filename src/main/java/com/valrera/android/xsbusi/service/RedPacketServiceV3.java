/*
 * Runs the cash red-packet flow for passed levels and tasks, persists the counters it depends on
 * in DataCenter and reports analytics events. A level or task config is first fetched from the
 * server (getWinRewardConfig or getTaskRewardConfig), built into a RedPacketRewardConfig and
 * stored in rewardConfigMap under its configId. getRedPacketReward then claims that configId,
 * either directly or after a video ad, and the private overload posts the claim request and
 * updates balance, counters and withdraw state. doingRewardLevel blocks repeated config requests
 * for the same level, and rewardDoingMap blocks repeated claims of one configId. The base config
 * must be loaded (isConfigReady) before either step can succeed.
 */
package com.valrera.android.xsbusi.service;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.android.RedPacketConfigCallback;
import com.valrera.android.xsbusi.bridge.android.RewardCallback;
import com.valrera.android.xsbusi.bridge.android.UnlockRewardCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.module.UnlockResult;
import com.valrera.android.xsbusi.utils.TaskManager;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 游戏红包相关逻辑，获取奖励配置，奖励领取，游戏数据等等
 */
public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {

    /**
     * Starts true, so the base service treats the config as stale until onUpdateConfigSuccess
     * clears it; nothing here sets it back to true.
     */
    private boolean expired = true;

    /**
     * Total number of level rewards claimed; getWinRewardConfig asks for level count + 1, and a
     * successful level claim overwrites it with the level just claimed.
     */
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    /**
     * One-time 0/1 flag, set by onRedPacketEvent the first time the amount is above 300, so the
     * FLAG300 fields are sent only once.
     */
    private static final String KEY_300_REPORT = "REPORT_300";

    /**
     * 游戏配置Map，key为configId
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();

    /**
     * 奖励领取过程中的标识
     * 只有不在请求中时才能再次请求领奖
     */
    private Set<String> rewardDoingMap = new HashSet<>();

    //正在获取红包配置的关卡，回调后重置为-1
    //在此期间不能再获取同一关卡的红包配置
    private int doingRewardLevel = -1;

    /**
     * Both addDailySUCCount and setAntiMode write this date. Either write marks both the daily
     * count and the anti mode as belonging to today, so each first clears the other's data left
     * from an earlier day.
     */
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";    //当日数据的日期
    /**
     * Reset by checkDailyData whenever KEY_DAILY_DATE is missing or names another day.
     */
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT"; //当日完成关卡数
    /**
     * Cleared together with the daily count on a new day; nothing else in this class reads or
     * writes it.
     */
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";

    /**
     * Two-digit year, month and day; the day checks compare these strings, so any change in the
     * formatted day counts as a new day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    @Override
    protected boolean isExpired() {
        // Read by BaseService to decide whether the config needs fetching.
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        // The base handling runs before the flag is cleared.
        super.onUpdateConfigSuccess();
        expired = false;
    }

    @Override
    protected String getRequestAction() {
        // Endpoint for the base config that fills `config` (fullvideo, playTime,
        // achiveTaskReward).
        return "base/tv/config/v4";
    }

    public String getConfig() {
        // Serializes the whole current config with fastjson for callers that want it as text.
        return JSON.toJSONString(config);
    }

    @Override
    protected boolean isUpdateBlocked() {
        // Returns true unconditionally; how BaseService acts on it is decided there.
        return true;
    }

    public void reportLevel(int level) {
        // Called after each successful claim with the total count, so DeepService receives the
        // highest claimed level.
        ServiceManager.getService(DeepService.class).onKeyLevel(level);
    }

    public void setSUCCount(int count) {
        // Overwrites rather than adds; the claim flow passes the level number, so the count always
        // equals the last claimed level.
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCount() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }

    public int getDailySUCCount() {
        // The stale check runs first, so a count stored on an earlier day reads as 0.
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    public void addDailySUCCount() {
        // getDailySUCCount resets first, so the day's first increment writes 1. Example: date
        // yesterday, count 5 → cleared → writes 1, anti mode from yesterday removed, date set to
        // today.
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        // Must run before the date is rewritten below; once the date reads as today, yesterday's
        // anti mode would look current.
        checkDailyAntiMode();
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    private synchronized void checkDailyData() {
        // A null stored date never equals the formatted day, so a first run also clears. The date
        // key itself is left alone; callers write it afterwards.
        if (!sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())).
                equals(DataCenter.getString(KEY_DAILY_DATE, null))) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    public boolean getAntiMode() {
        checkDailyAntiMode();
        // Only a stored 1 means on; any other antiTag value, or no value, reads as off.
        return DataCenter.getInt(KEY_ANTI_MODE, 0) == 1;
    }

    public void setAntiMode(int mode) {
        // Clears an earlier day's daily count before the date is refreshed; otherwise writing
        // today's date would make the old count look like today's.
        checkDailyData();
        DataCenter.putInt(KEY_ANTI_MODE, mode);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    private synchronized void checkDailyAntiMode() {
        // Mirror of checkDailyData for the anti mode; it also leaves the date key for the caller
        // to write.
        if (!sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())).
                equals(DataCenter.getString(KEY_DAILY_DATE, null))) {
            DataCenter.remove(KEY_ANTI_MODE);
        }
    }

    /**
     * Bear counting keeps its own date key, so it resets independently of KEY_DAILY_DATE.
     */
    private static final String KEY_BEAR_COUNT = "key_bear_count";//当日bear次数
    private static final String KEY_BEAR_DATE = "key_bear_date"; //保存时间的key

    /**
     * Not day-scoped; it grows only through successful report2048 calls and shrinks through
     * sub2048Count.
     */
    private static final String KEY_2048_COUNT = "2048_count"; //2048次数

    /**
     * doingRewardLevel is cleared before the callback so the callback can request the next config at
     * once.
     */
    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result, RedPacketConfigCallback callback) {
        doingRewardLevel = -1;
        callback.onRedPacketConfigGet(result);
    }

    public void getWinRewardConfig(RedPacketConfigCallback callback) {
        // Source 7 marks the first reward while no level has been claimed, and 1 marks a normal
        // level reward. Example: count 0 → source 7 for level 1; count 4 → source 1 for level 5.
        int source = getSUCCount() > 0 ? 1 : 7;
        getWinRewardConfig(source, callback);
    }

    /**
     * 拉取新手红包信息，应该在游戏通过后调用
     *
     * @param source
     * @param callback
     */
    private void getWinRewardConfig(int source, RedPacketConfigCallback callback) {
        // The failure still goes through the shared sender, which clears doingRewardLevel.
        if (!isConfigReady()) {
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                    "红包配置读取失败", null), callback);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Level number being rewarded, one past the claimed total.
        int times = getSUCCount() + 1;

        //处于红包领取中的关卡不再调用config这个接口
        if (times == doingRewardLevel) {
            // Returns without invoking the callback; the request already running for this level
            // will answer through the shared sender.
            return;
        }

        // Sent before the source-7 check below, so a rejected first-reward request is still
        // recorded.
        onRedPacketEvent("RP_CONFIG", source);

        // Held until either sender clears it, which also happens when a claim result is delivered.
        doingRewardLevel = times;

        //新人红包的config接口被调用多次
        if (source == 7 && times > 1) {
            // The first reward is only valid for level 1; any later level with source 7 is refused
            // with a message.
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                    "您已领取过新人奖励", null), callback);
            return;
        }

        // The level number is sent as both fields; the claim request later sends times and index,
        // both set to this level.
        map.put("gateNumber", times);
        map.put("questionId", times);
        postRequest("xigua/gate/reportV1", map, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketValue result, String msg) {

                if (result.data != null) {
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    // realSource keeps 1 or 7 for events, ads and the counter updates, while
                    // source 1001 routes the claim to the level reward action.
                    config.realSource = source; //记下该关卡真正的source

                    config.source = 1001;//统一设置
                    config.type = 3;

                    // antiTag 1 turns anti mode on; setAntiMode also refreshes today's date and
                    // clears stale daily data.
                    config.antiMode = result.data.antiTag == 1;
                    setAntiMode(result.data.antiTag);//将当前反作弊模式记录
                    
                    // Level rewards follow the forced-video rules; full-screen video is decided
                    // only when an extra reward is offered, otherwise isFullVideo keeps its
                    // default.
                    if (source == 7 || source == 1) {
                        config.hasExtraRewardv2 = hasExtraReward(times);
                        if (config.hasExtraRewardv2)
                            config.isFullVideo = isFullVideoMode(times);//需要看广告时才判断是否后贴片或前贴片
                        config.times = times;
                        config.index = times;
                    } else {
                        // Any other source always offers the extra reward as a normal rewarded
                        // video.
                        config.hasExtraRewardv2 = true;
                        config.isFullVideo = false;
                    }

                    // These overrides run after the rules above, so a coop channel without
                    // attribution never offers the extra reward.
                    if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
                        config.hasExtraRewardv2 = false;
                    }

                    // This one channel value turns off both the extra reward and the full-screen
                    // video.
                    if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
                        config.hasExtraRewardv2 = false;
                        config.isFullVideo = false;
                    }

                    //金额低于300时，中间下滑按钮往下移动
                    if (ServiceManager.getService(GameDataService.class).getAmount() < 300) {
                        // Set only below an amount of 300 and never set to false here, so above
                        // 300 the class default applies.
                        config.isMoveDown = true;
                    }

                    // The red UI is hidden only when the optimize-pop switch is on and the
                    // server's huanChongStatus is false.
                    if (XSBusiSdk.getOptimizePop() && !result.data.huanChongStatus) {
                        config.showRedUI = false;
                    } else {
                        config.showRedUI = true;
                    }
                    config.nextLevelTitleCount = result.data.nextLevelTitleCount;
                    // Persisted so the next-level title count survives without a new config
                    // request.
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, result.data.nextLevelTitleCount);

                    config.level = result.data.level;
                    setUserLevel(result.data.level);

                    // With this flag set, getRedPacketReward refuses a claim that does not ask for
                    // the extra reward.
                    config.huanChongStatus = result.data.huanChongStatus;

                    // The entry stays until a claim returns valid data, so failed claims can be
                    // retried with the same configId.
                    rewardConfigMap.put(config.configId, config);
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", config), callback);
                } else {//config无data字段
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                            "红包配置读取失败，请检查您的网络链接", null), callback);
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                        "红包配置读取失败，请检查您的网络链接", null), callback);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                // The server's own message is passed to the caller unchanged.
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                        msg, null), callback);
            }
        });
    }

    /**
     * Written from each level config response; getUserLevel defaults to 0 before the first one.
     */
    public String KEY_USER_LEVEL = "USER_LEVEL";//用戶等級
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";//下一等级所需关卡数
    public int getUserLevel() {
        return DataCenter.getInt(KEY_USER_LEVEL, 0);
    }

    public void setUserLevel(int level) {
        DataCenter.putInt(KEY_USER_LEVEL, level);
    }

    /**
     * Stores 1 for anti mode on; cleared by checkDailyAntiMode on a new day.
     */
    private static final String KEY_ANTI_MODE = "anti_mode";
    /**
     * Holds "ruleStart_rateIndex_levelOfLastForce" as written by saveLastForce and split on "_" by
     * hasExtraReward.
     */
    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";

    private boolean hasExtraReward(int times) {
        // Rules are tried in list order; a rule either grants and returns, or the loop moves on to
        // the next one. Example: rule times [1,10], rate [2,3], no record: level 1 → 1 >= 1+2-1
        // fails; level 2 grants, saves "1_0_2"; level 3 → index 1, needs 2+3=5; level 5 grants,
        // saves "1_1_5"; level 6 → index wraps to 0, needs 5+2=7; level 7 grants.
        List<AdRule> forceCfgs = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (forceCfgs == null || forceCfgs.isEmpty()) {
            return false;
        }
        for (AdRule rule : forceCfgs) {
            // -1 leaves a bound open; otherwise the level must lie within times[0]..times[1]
            // inclusive.
            if (rule.times[0] != -1 && times < rule.times[0])
                continue;

            if (rule.times[1] != -1 && times > rule.times[1])
                continue;

            // These defaults stand for no record. With an open start (-1) and no record, lastTimes
            // still equals times[0], so the first branch runs with base 0 and grants once times
            // reaches rate[0].
            int lastTimes = -1;
            int lastIndex = -1;
            int lastforceCount = 0;
            String lastForce = getLastForce();
            if (!TextUtils.isEmpty(lastForce)) {
                String[] lastForceParts = lastForce.split("_");
                lastTimes = Utils.getIntValue(lastForceParts[0]);
                lastIndex = Utils.getIntValue(lastForceParts[1]);
                lastforceCount = Utils.getIntValue(lastForceParts[2]);
            }

            // A record is matched to a rule only by its start level, and the advanced index is
            // saved only on a grant, so a miss rechecks the same step at the next level.
            if (lastTimes == rule.times[0]) {//与保存的次数段是否一致，一致则取出保存的信息
                lastIndex++;
                if (lastIndex > rule.rate.length - 1) lastIndex = 0;
                if (times >= lastforceCount + rule.rate[lastIndex]) {
                    saveLastForce(rule.times[0], lastIndex, times);
                    return true;
                }
            } else {
                //第一次进入
                if (times >= rule.times[0] + rule.rate[0] - 1) {
                    saveLastForce(rule.times[0], 0, times);
                    return true;
                }
            }
        }
        return false;
    }

    private void saveLastForce(int firstTimes, int lastIndex, int lastForceCount) {
        // Overwrites a single record, so only the most recent grant is remembered.
        DataCenter.putString(LAST_FORCE_INFO, firstTimes + "_" + lastIndex + "_" + lastForceCount);
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    private boolean isFullVideoMode(int times) {
        //关卡数不超过配置的fullvideo时使用全屏视频
        if (!isConfigReady()) {
            return false;
        }
        // Full-screen video is used up to the configured level. Example: fullvideo 3 → levels 1–3
        // use it, level 4 onward uses a rewarded video.
        return times <= config.data.fullvideo;
    }

    /**
     * 配置读取成功才调用此接口
     *
     * @param configId
     * @param extraReward
     * @param callback
     */
    public void getRedPacketReward(String configId, boolean extraReward,
                                   RewardCallback callback) {
        // Uses the activity held by AdVideoHelper for the ad and the toast.
        getRedPacketReward(AdVideoHelper.mainActivity.get(), configId, extraReward, callback);
    }

    public void getRedPacketReward(Activity activity, String configId, boolean extraReward,
                                   RewardCallback callback) {
        // Checks run in order: known configId, not already claiming, then a plain claim blocked by
        // huanChongStatus. None of these rejections marks the id as in progress.
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "未找到红包配置"), callback);
            return;
        }

        if (rewardDoingMap.contains(configId)) {//奖励领取中，不重复请求
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "红包正在领取中"), callback);
            return;
        }

        if (!extraReward && rewardConfig.huanChongStatus) {
            // Refused with an empty message; the caller must ask for the extra reward instead.
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, ""), callback);
            return;
        }

        // Event key encodes whether the extra reward was offered and whether it was asked for,
        // e.g. "RP_START_1:0".
        onRedPacketEvent("RP_START_" + (rewardConfig.hasExtraRewardv2 ? "1" : "0") + ":" + (extraReward ? 1 : 0), rewardConfig.realSource);
        // Marked before the ad or request starts; removed on ad error, ad cooldown and every claim
        // outcome.
        rewardDoingMap.add(configId);

        //新人红包直接请求领奖
        if (rewardConfig.realSource == 7) {
            // The first reward is always claimed plainly (rewardType 0), whatever extraReward
            // asked.
            getRedPacketReward(rewardConfig, false, callback);
            return;
        }

        //非激励、或者没有激励直接领取
        if (!extraReward && !rewardConfig.hasExtraRewardv2) {
            // A plain claim with no extra reward on offer needs no ad.
            getRedPacketReward(rewardConfig, false, callback);
            return;
        }

        if (rewardConfig.hasExtraRewardv2 && rewardConfig.realSource == 1) {
            // The pre-video toast is shown only for normal level rewards while the user amount is
            // below 300.
            if (Utils.getFloatValue(XSBusiSdk.getUserAmount()) < 300) {
                RewardToast.showRewardToast(activity, rewardConfig.isFullVideo);
            }
        }

        AdData adData = new AdData();
        // The ad id and source both carry the real source, so first and normal rewards are told
        // apart by the ad side.
        adData.setId(rewardConfig.realSource + "");
        adData.setSource(rewardConfig.realSource + "");
        if (rewardConfig.isFullVideo) {
            adData.setType("full_video");
            // The full-screen video is marked to skip the ad cooldown.
            adData.setCdIgnor(true);
        } else
            adData.setType("reward_video");
        adData.setRedPacket(true);

        SafeToast.show(XSBusi.context, "看完视频，现金奖励即可翻倍", Toast.LENGTH_LONG);

        XSAdSdk.showAd(activity, adData, new XSAdSdk.VideoRewardCallback() {
            private long playTime = 0;

            @Override
            public void onAdPlay() {
                playTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onAdOver() {
                if (rewardConfig.isFullVideo) {
                    // A full-screen video watched for less than config playTime seconds earns only
                    // the plain reward. Example: playTime 15, closed after 10 s → rewardType 0; a
                    // rewarded video always earns the doubled one.
                    if (SystemClock.elapsedRealtime() - playTime < config.data.playTime * 1000) {//全屏视频时长小于设定时间
                        getRedPacketReward(rewardConfig, false, callback);
                    } else {
                        getRedPacketReward(rewardConfig, true, callback);
                    }
                } else {
                    getRedPacketReward(rewardConfig, true, callback);
                }
            }

            @Override
            public void onAdError() {
                // Clearing the in-progress mark lets the user retry; code -2 tells the caller the
                // video failed.
                rewardDoingMap.remove(configId);
                sendRedPacketRewardCallback(new RedPacketRewardResult(-2, "视频播放失败，请重试领取"), callback);
            }

            @Override
            public void onAdCD() {
                rewardDoingMap.remove(configId);
                // Code -3 with an empty message reports the ad cooldown.
                sendRedPacketRewardCallback(new RedPacketRewardResult(-3, ""), callback);
            }
        });
    }

    private Runnable getRedPacketDoudiTask(RewardCallback callback) {
        // Builds a task that reports code -4 through the shared sender, which also clears
        // doingRewardLevel.
        return () -> sendRedPacketRewardCallback(new RedPacketRewardResult(-4, "红包正在路上"), callback);
    }

    private void getRedPacketReward(RedPacketRewardConfig rewardConfig, boolean extraReward,
                                    RewardCallback callback) {
        Map<String, Object> map = new HashMap<>();
        String action = null;

        // The config's source picks the endpoint: 1001 claims a level with its level number, 1006
        // claims a task with its taskId.
        if (rewardConfig.source == 1001) {
            map.put("gateNumber", rewardConfig.times);
            map.put("questionId", rewardConfig.index);
            action = "xigua/gate/rewardV1";
        } else if (rewardConfig.source == 1006) {
            map.put("taskId", rewardConfig.index);
            action = "xigua/redpack/task/reward";
        } else {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "不支持的红包类型"), callback);
            return;
        }

        // 1 asks for the doubled reward, 0 for the plain one.
        map.put("rewardType", extraReward ? 1 : 0);
        postRequest(action, map, new RequestHandler<RedPacketGetResult>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketGetResult result,
                                             String msg) {
                // Cleared first, so any outcome below allows a new attempt.
                rewardDoingMap.remove(rewardConfig.configId);
                // A response missing amount or balance counts as a failure and leaves the config
                // in the map for a retry.
                if (TextUtils.isEmpty(result.data.amount) || TextUtils.isEmpty(result.data.balance)) {//防止有数据不返回的情况
                    UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rewardConfig.source);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1,
                            "网络请求失败，请检查您的网络链接"), callback);
                    return;
                }
                // Removed only after valid data, so the same configId cannot be claimed twice.
                rewardConfigMap.remove(rewardConfig.configId);
                if (rewardConfig.realSource == 1 ||
                        rewardConfig.realSource == 7) {
                    // The request parameters are reused as event data with the amount added; the
                    // level becomes the new total and today's count goes up by one.
                    map.put("amount", result.data.amount);
                    XSSdk.onEvent("redpacket_get", new Gson().toJson(map));
                    setSUCCount(rewardConfig.times);
                    addDailySUCCount();
                }
                if (rewardConfig.source == 1006) {
                    XSSdk.onEvent("task_complete");
                    // Task claims pass the saved progress value to TaskManager.
                    TaskManager.getInstance().setTaskFinish(rewardConfig.curretnProgress);
                }
                // Withdraw data is flagged stale so it is reloaded after the balance changed.
                WithdrawServiceV5.isExpired = true;
                if(XSBusiSdk.getMoreWd()) {
                    WithdrawServiceV6.isExpired = true;
                }

                ServiceManager.getService(GameDataService.class).onReward(rewardConfig.source,
                        result.data.amount, result.data.balance);

                // Code 0, count 1 and the amount reformatted from its float value are returned
                // along with the real source.
                RedPacketRewardResult rewardResult = new RedPacketRewardResult(0, "",
                        rewardConfig.configId, 1,
                        Utils.formatFloatValue(Utils.getFloatValue(result.data.amount)),
                        rewardConfig.realSource);

                rewardResult.huanChongStatus = rewardConfig.huanChongStatus;
                rewardResult.isVideo = extraReward;
                // The caller gets its result before the follow-up reports below run.
                sendRedPacketRewardCallback(rewardResult, callback);

                // Runs for task claims too, reporting the unchanged level total.
                onRedPacketRewardSuccess();

                // One-time event the first time a claim leaves the balance at 290 or more.
                if (DataCenter.getInt("first_290", 0) == 0) {
                    if (Utils.getFloatValue(result.data.balance) >= 290) {
                        DataCenter.putInt("first_290", 1);

                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("red_count", getSUCCount());
                        eventParams.put("last_amount", result.data.amount);

                        XSSdk.onEvent("user_balance_290", new Gson().toJson(eventParams));
                    }
                }

                // report300 runs on every claim that leaves the balance at 300 or more;
                // check300Withdraw runs on every successful claim.
                if (Utils.getFloatValue(result.data.balance) >= 300) {
                    ServiceManager.getService(WithdrawServiceV5.class).report300();
                }

                ServiceManager.getService(WithdrawServiceV5.class).check300Withdraw();

            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                rewardDoingMap.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(new RedPacketRewardResult(-1,
                        "网络请求失败，请检查您的网络链接"), callback);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                rewardDoingMap.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(new RedPacketRewardResult(-1, msg), callback);
            }
        });

    }

    private void sendRedPacketRewardCallback(RedPacketRewardResult result, RewardCallback callback) {
        // Any reward result also clears doingRewardLevel, so a config request for the same level is
        // allowed again afterwards.
        doingRewardLevel = -1;
        callback.onRedPacketReward(result);
    }

    /**
     * 获取任务奖励的红包配置
     *
     * @param taskId
     * @param currentProgress
     * @param callback
     */
    public void getTaskRewardConfig(int taskId, int currentProgress,
                                    RedPacketConfigCallback callback) {
        // Task configs do not touch doingRewardLevel or the daily counters, and they report to the
        // callback directly.
        if (!isConfigReady()) {
            callback.onRedPacketConfigGet(new RedPacketConfigResult(-1,
                    "红包配置读取失败", null));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("taskId", taskId);
        postRequest("xigua/redpack/task/show", map, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketValue result, String msg) {
                if (result.data != null) {
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    // Source 1006 routes the claim to the task action; index carries the taskId
                    // for that request.
                    config.source = 1006;
                    config.value = Utils.getFloatValue(result.data.amount);
                    config.type = 3;
                    config.index = taskId;
                    // Kept for TaskManager.setTaskFinish after a successful claim.
                    config.curretnProgress = currentProgress;

                    config.huanChongStatus = result.data.huanChongStatus;

                    // Stored under its configId like level configs, and claimed through the same
                    // getRedPacketReward.
                    rewardConfigMap.put(config.configId, config);
                    callback.onRedPacketConfigGet(new RedPacketConfigResult(0,
                            "", taskId, config));
                } else {//config无data字段
                    callback
                            .onRedPacketConfigGet(new RedPacketConfigResult(-1,
                                    "红包配置读取失败，请检查您的网络连接", taskId, null));
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1,
                        "红包配置读取失败，请检查您的网络连接", taskId, null));
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                // The server's own message is passed through with the taskId.
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, msg, taskId, null));
            }
        });
    }

    /**
     * 获取日常任务配置的奖励数值
     *
     * @param taskId
     * @return
     */
    public float getTaskRewardValue(int taskId) {
        if (isConfigReady()) {
            // Returns 0 when the config is not ready, the array is missing or the taskId is out of
            // range. Example: array of length 2 → taskId 2 gives 0.
            if (config.data.achiveTaskReward != null && taskId >= 0 && taskId < config.data.achiveTaskReward.length)
                return config.data.achiveTaskReward[taskId];
        }

        return 0;
    }

    //剧集点击拿红包
    public void getUnlockReward(Activity activity, UnlockRewardCallback callback) {
        // onAdPlay and onAdCD do nothing, so a cooldown leaves the callback uncalled.
        SafeToast.show(activity, "视频观看结束后，获得剧集解锁奖励", Toast.LENGTH_LONG);
        XSAdSdk.showRewardVideo(activity, 5, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {

            }

            @Override
            public void onAdOver() {
                sendUnlockRequest(callback);
            }

            @Override
            public void onAdError() {
                // The error result uses code "-1" and amount "0", like a failed unlock request.
                callback.onUnlockReward(new UnlockResult("-1", "视频播放失败，请重试领取", "0"));
            }

            @Override
            public void onAdCD() {

            }
        });
    }

    private void sendUnlockRequest(UnlockRewardCallback callback) {
        // Sends no parameters. On success the new balance goes to GameDataService and the amount
        // is returned with code "0"; both failure paths return "-1" with the message and amount
        // "0".
        postRequest("xigua/fn/task/draw", new HashMap<>(), new RequestHandler<RedPacketGetResult>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketGetResult result, String msg) {
                ServiceManager.getService(GameDataService.class).onReward(result.data.balance);
                XSSdk.onEvent("unlock_complete");

                UnlockResult unlockResult = new UnlockResult();
                unlockResult.code = "0";
                unlockResult.msg = "";
                unlockResult.amount = result.data.amount;

                callback.onUnlockReward(unlockResult);
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                callback.onUnlockReward(new UnlockResult("-1", msg, "0"));
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                callback.onUnlockReward(new UnlockResult("-1", msg, "0"));
            }
        });

    }

    /**
     * 按插屏配置判断第times次是否展示插屏广告；
     * 本处只作为参考，不使用
     *
     * @param times
     * @return
     */
    private boolean hasInsertionAd(int times) {
        // Reads "limit_rate" segments separated by commas; text without a comma gives false.
        // Example "5_2,20_3": level 4 → 4%2=0 true; level 9 → (9−5)%3=1 false; level 11 → 6%3=0
        // true; level 25 → past every limit, false.
        String insertionData = ServiceManager.getService(InitConfigService.class).getInsertionConfig();
        if (insertionData.length() > 0 && insertionData.contains(",")) {
            String[] segments = insertionData.split(",");
            for (int i = 0; i < segments.length; i++) {
                String[] parts = segments[i].split("_");
                int timesLimit = Integer.parseInt(parts[0]);
                int timesRate = Integer.parseInt(parts[1]);
                if (times <= timesLimit) {
                    if (i == 0) return times % timesRate == 0;
                    String[] prevParts = segments[i - 1].split("_");
                    int preTimesLimit = Integer.parseInt(prevParts[0]);
                    return (times - preTimesLimit) % timesRate == 0;
                }
            }
        }
        return false;
    }

    private void showInsertionAd(Activity activity, int times) {
        // The tag carries the level number so each shown ad can be told apart.
        XSAdSdk.showInterVideo(activity, "insertion_1001_" + times);
    }

    public boolean isConfigReady() {
        // Both the config and its data must be present; every config and value lookup here checks
        // this first.
        return config != null && config.data != null;
    }

    private void onRedPacketRewardSuccess() {
        // Reports the level total, which a level claim has just updated.
        reportLevel(getSUCCount());
    }

    public void onBear() {
        // The withdraw data is marked stale before counting, as after a claim.
        WithdrawServiceV5.isExpired = true;
        if(XSBusiSdk.getMoreWd()) {
            WithdrawServiceV6.isExpired = true;
        }
        addDailyBearCount();
        // Read after the increment, so the event carries the new count, e.g. "ONBEAR_3".
        int count = getDailyBearCount();
        onRedPacketEvent("ONBEAR_" + count, 0);
    }

    public void addDailyBearCount() {
        // getDailyBearCount resets first, so the first bear of a day writes 1; the date is written
        // after the count.
        DataCenter.putInt(KEY_BEAR_COUNT, getDailyBearCount() + 1);
        DataCenter.putString(KEY_BEAR_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public int getDailyBearCount() {
        // Both the count and its date are removed when the stored day differs or is missing.
        if (!sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())).
                equals(DataCenter.getString(KEY_BEAR_DATE, null))) {
            DataCenter.remove(KEY_BEAR_COUNT);
            DataCenter.remove(KEY_BEAR_DATE);
        }
        return DataCenter.getInt(KEY_BEAR_COUNT, 0);
    }

    public void onRedPacketEvent(String eventKey, int source) {
        // Any exception is swallowed, so a failed event never reaches callers such as the config
        // or claim flows.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", "" + source);
            jsonObject.put("redCount", "" + getSUCCount());
            jsonObject.put("balance", ServiceManager.getService(GameDataService.class).getAmountString());
            // Strictly above 300 here, while the claim flow reports at 300 or more; the flag and
            // video count are sent only once.
            if (ServiceManager.getService(GameDataService.class).getAmount() > 300 && !hasReport300()) {
                jsonObject.put("FLAG300", "1");
                jsonObject.put("VIDEO", "" + AdVideoHelper.getInstance().getVideoCount());
                setReport300();
            }
            UnityNative.OnEventString(eventKey, jsonObject.toString());
        } catch (Exception e) {

        }
    }

    private boolean hasReport300() {
        return DataCenter.getInt(KEY_300_REPORT, 0) == 1;
    }

    public void setReport300() {
        // Public, so the one-time FLAG300 report can also be suppressed from outside.
        DataCenter.putInt(KEY_300_REPORT, 1);
    }

    /**
     * 2048
     */
    public void add2048Count() {
        // The local counter is not changed here; it rises only when the report succeeds.
        report2048();
    }

    public int get2048Count() {
        return DataCenter.getInt(KEY_2048_COUNT, 0);
    }

    public void sub2048Count(int count) {
        // No lower bound is applied, so subtracting more than is stored leaves a negative count.
        DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) - count);
    }

    public void report2048() {
        postRequest("xigua/reportSpecialGateCount", new HashMap<>(), new RequestHandler<BaseRespBean>() {

            @Override
            public void onPostRequestSuccess(String action, BaseRespBean result, String msg) {
                // Counted only after the server accepts the report, then treated as a bear through
                // onBear; both failure paths leave everything unchanged.
                DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) + 1);
                Map<String, Object> map = new HashMap<>();
                map.put("amount", XSBusiSdk.getUserAmount());
                map.put("red_count", XSBusiSdk.getSUCCount());
                XSSdk.onEvent("info_2048", new Gson().toJson(map));

                onBear();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {

            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {

            }
        });
    }
}
