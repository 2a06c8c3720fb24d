/*
 * Gives the screens one static entry point for red packets, tasks, withdrawals, start-up settings,
 * the WeChat binding, sign-in and web pages. Most calls pass straight to a service from
 * ServiceManager, so each call reaches the same instance, made on first use. Sign-in is handled
 * here. The sign info and sign reward requests go through BaseService.postRequest. Each success
 * that shows today is signed stores the TimeService time under KEY_SIGN_TIME in DataCenter, and
 * hasSignToday then reads it without a request.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.bridge.android.RedPacketConfigCallback;
import com.valrera.android.xsbusi.bridge.android.RewardCallback;
import com.valrera.android.xsbusi.bridge.android.SignDataCallback;
import com.valrera.android.xsbusi.bridge.android.SignRewardCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.SignRewardResult;
import com.valrera.android.xsbusi.module.GuideBean;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.SignInResult;
import com.valrera.android.xsbusi.module.TaskBean;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.TaskManager;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.List;

/**
 * The business calls of the screens, each handed on to the part that holds its logic.
 */
public class XSBusiSdk {
    /**
     * Time of the last day known to be signed, from the sign-in info or a claimed sign reward.
     */
    private static final String KEY_SIGN_TIME = "SIGN_TIME";

    /**
     * ServiceManager makes the service on the first call and hands back that same object later, so
     * state kept in it is shared by all methods here.
     */
    private static RedPacketServiceV3 redPacketService() {
        return ServiceManager.getService(RedPacketServiceV3.class);
    }

    private static WithdrawServiceV5 withdrawService() {
        return ServiceManager.getService(WithdrawServiceV5.class);
    }

    private static InitConfigService initConfigService() {
        return ServiceManager.getService(InitConfigService.class);
    }

    /**
     * The red-packet service answers the callback. This method adds no step of its own.
     */
    public static void getRedPacketConfig(RedPacketConfigCallback callback) {
        redPacketService().getWinRewardConfig(callback);
    }

    /**
     * configId and extraReward pass through unchanged, and the red-packet service decides what the
     * result holds.
     */
    public static void getRedPacketReward(String configId, boolean extraReward, RewardCallback callback) {
        redPacketService().getRedPacketReward(configId, extraReward, callback);
    }

    /**
     * taskId and currentProgress pass through to the service, which answers the same callback type
     * as getRedPacketConfig.
     */
    public static void getTaskConfig(int taskId, int currentProgress, RedPacketConfigCallback callback) {
        redPacketService().getTaskRewardConfig(taskId, currentProgress, callback);
    }

    /**
     * These counts and the level are read from the red-packet service at each call. Nothing is
     * cached here.
     */
    public static int getSUCCount() {
        return redPacketService().getSUCCount();
    }

    public static int getDailySUCCount() {
        return redPacketService().getDailySUCCount();
    }

    public static int getUserLevel() {
        return redPacketService().getUserLevel();
    }

    /**
     * taskId picks the task whose reward value the service reports.
     */
    public static float getAchiveTaskRewardValue(int taskId) {
        return redPacketService().getTaskRewardValue(taskId);
    }

    /**
     * The new-user red packet is offered until the first red packet has been claimed.
     */
    public static boolean hasNewUserReward() {
        return redPacketService().getSUCCount() == 0;
    }

    /**
     * The task list comes from the TaskManager singleton, not from a ServiceManager service.
     */
    public static List<TaskBean> getTaskList() {
        return TaskManager.getInstance().getTaskList();
    }

    /**
     * Withdraw calls go to WithdrawServiceV5, and the activity given to withdraw is passed along
     * for that service.
     */
    public static void getWithdrawConfig(WithdrawConfigCallback callback) {
        withdrawService().getGameConfig(callback);
    }

    public static void withdraw(Activity activity, int id, WithdrawCallback callback) {
        withdrawService().withdraw(activity, id, callback);
    }

    /**
     * maxId is passed to the service unchanged.
     */
    public static void getWithdrawRecord(int maxId, WithdrawRecordCallback callback) {
        withdrawService().getWithdrawRecord(maxId, callback);
    }

    public static GuideBean getGuideBubblesText() {
        return withdrawService().getGuideBubblesText();
    }

    /**
     * GameDataService formats the balance text, and getSignReward feeds that service the server's
     * balance.
     */
    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    /**
     * These settings read the start-up config service. XSAdSdk asks the same instance for the ad
     * cooldown, so all of them see the same values.
     */
    public static int getDramaFreeLimit() {
        return initConfigService().getDramaFreeLimit();
    }

    public static int getUnLockLimit() {
        return initConfigService().getUnLockLimit();
    }

    public static int getDramaCirclePeriod() {
        return initConfigService().getDramaCirclePeriod();
    }

    public static long getRecommendDramaId() {
        return initConfigService().getRecommendDramaId();
    }

    public static boolean getMoreWd() {
        return initConfigService().getMoreWd();
    }

    public static boolean getOptimizePop() {
        return initConfigService().getOptimizePop();
    }

    /**
     * The cooperative channel is OPPO.
     */
    public static boolean isCoopChannel() {
        // The check is called on the literal, so a null channel gives false. Case is ignored, so
        // "OPPO" and "oppo" both match.
        return "oppo".equalsIgnoreCase(ChannelTools.getChannel());
    }

    /**
     * The answer comes from TrackingIOHelper as it is.
     */
    public static boolean hasAttr() {
        return TrackingIOHelper.hasTKIOAttr();
    }

    /**
     * Bound means UnityNative holds a WeChat name, which WxHandler saves after a successful bind.
     * The server is not asked.
     */
    public static boolean isWXBind() {
        return UnityNative.hasRegister();
    }

    public static String getUserIcon() {
        return UnityNative.getUserWxAvatar();
    }

    public static String getUserName() {
        return UnityNative.getUserWxName();
    }

    /**
     * WxHandler answers the callback on the main thread.
     */
    public static void wxBind(WxHandler.WXLoginResultCallback callback) {
        WxHandler.wxLogin(callback);
    }

    /**
     * Sign times come from TimeService, so stored and compared times come from the same source.
     */
    private static long currentTime() {
        return ServiceManager.getService(TimeService.class).getCurrentTime();
    }

    /**
     * The callback gets the week's sign-in data, or null when it could not be loaded.
     */
    public static void getSignData(SignDataCallback callback) {
        // No request body is sent. result.data may be null and is passed to the callback as it is.
        BaseService.postRequest("xigua/sign/info", null, new BaseService.RequestHandler<SignInResult>() {
            @Override
            public void onPostRequestSuccess(String action, SignInResult result, String resp) {
                // The time is stored before the callback runs, so a hasSignToday call inside the
                // callback already sees today as signed.
                if (result.data != null && result.data.isTodaySign) {
                    DataCenter.putLong(KEY_SIGN_TIME, currentTime());
                }
                callback.onSignData(result.data);
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String data) {
                // A failed request and a server error both give the callback null, so it cannot
                // tell them apart.
                callback.onSignData(null);
            }

            @Override
            public void onPostRequestServerError(String action, String errorCode, String data) {
                callback.onSignData(null);
            }
        });
    }

    public static boolean hasSignToday() {
        // Only the stored time is checked, so the answer stays the same until getSignData or
        // getSignReward stores a new time. With nothing stored, the default 0 is compared.
        return Utils.isSameDay(DataCenter.getLong(KEY_SIGN_TIME, 0), currentTime());
    }

    /**
     * Claims today's sign-in reward. The server's new balance becomes the local one.
     */
    public static void getSignReward(SignRewardCallback callback) {
        BaseService.postRequest("xigua/sign/reward", null, new BaseService.RequestHandler<RedPacketGetResult>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketGetResult result, String resp) {
                // Stored before the balance update and the callback, so the callback already finds
                // hasSignToday true.
                DataCenter.putLong(KEY_SIGN_TIME, currentTime());
                // A success answer is expected to carry data with both balance and amount.
                ServiceManager.getService(GameDataService.class).onReward(result.data.balance);
                // "0" marks success, and the amount is the server's value as given.
                callback.onSignReward(new SignRewardResult("0", result.data.amount));
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String data) {
                // The int error code becomes its decimal text, so 404 gives "404", and amount
                // stays null.
                callback.onSignReward(new SignRewardResult("" + errorCode, null));
            }

            @Override
            public void onPostRequestServerError(String action, String errorCode, String data) {
                // A server error code is passed on as given, with a null amount.
                callback.onSignReward(new SignRewardResult(errorCode, null));
            }
        });
    }

    /**
     * Each page opens through openPage.
     */
    public static void openPrivacy() {
        openPage("http://web.example/drama/pprivacy.html");
    }

    public static void openUserService() {
        openPage("http://web.example/drama/pservice.html");
    }

    public static void openFeedBack() {
        openPage("http://web.example/drama/pfeedback.html");
    }

    /**
     * The page opens in whatever app handles an ACTION_VIEW of that link.
     */
    private static void openPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // XSBusi.context is the application context. Starting an activity from a context that is
        // not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // XSBusi.context must be set before this is called.
        XSBusi.context.startActivity(intent);
    }
}
