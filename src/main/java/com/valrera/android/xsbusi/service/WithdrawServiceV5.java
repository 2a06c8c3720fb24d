/*
 * Runs the withdrawal flow of a reward game. It fetches and caches the withdrawal config, checks a
 * withdraw request against that config and the game balance, posts it with a device blackbox token
 * from FMAgent, and reports one WithdrawResult to the caller. A result flagged for refresh first
 * re-requests the config, up to three attempts two seconds apart, so the caller sees updated
 * counts. withdrawDoing and withdrawTTL block overlapping requests for 90 seconds, and
 * onWithdrawComplete is the one place that clears them along with the stored callback. Other
 * public helpers read the cached config to drive UI hints, guide bubbles and analytics events, and
 * a 300-balance withdrawal first collects a phone number through an overlay view.
 */
package com.valrera.android.xsbusi.service;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.GuideBean;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.BigDecimalUtil;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inherited config field holds a WithdrawConfigV3 whose data member is what
 * getWithdrawItemById and the UI helpers below read.
 */
public class WithdrawServiceV5 extends BaseService<WithdrawConfigV3> {

    //    1001	黑盒腳本请求中
//1002	无可提现数次
//1003	今日提现次数用完
//1004	次数未达到要求
//1005	余额不足
//1006	提现失败   --数据异常
//1007  微信未绑定
//1008 提现提倡90秒限制
//2001	手机号校验没有通过

    private static final int CODE_WITHDRAW_SUCCESS = 0;

    /**
     * This code is only logged, never sent to a caller: when the previous withdraw has been
     * pending for 90 s or more, a new call goes ahead and reports 1008 to XSSDKDebug.
     */
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR= 1008;
    /**
     * Public so callers can compare against it; it is sent when UnityNative reports no
     * registration, without a config refresh.
     */
    public static final int CODE_WXBIND_ERROR= 1007;
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    /**
     * Catch-all code, sent through onWithdrawRequestError for network failures, server error codes
     * other than 100025, and exceptions while posting.
     */
    private static final int CODE_WITHDRAW_ERROR = 1006;


    private static final int CODE_WITHDRAWSGIN_SUCCESS = 0;
    private static final int CODE_WITHDRAWSGIN_ERROR = 2001;


    /**
     * Ten minutes in milliseconds (600,000); because lastFMAgentInit starts at 0, the first
     * getGameConfig call always initialises FMAgent.
     */
    private static final int FMAGENT_INIT_EXPERID=10*60*1000;
    private long lastFMAgentInit=0;

    private WithdrawConfigCallback withdrawConfigCallback;
    /**
     * Keeps concurrent getGameConfig calls from starting a second checkConfigUpdate; each later
     * caller overwrites the stored callback, so only the latest caller is answered.
     */
    private volatile boolean getConfigDoing;
    private volatile boolean withdrawDoing;
    /**
     * elapsedRealtime stamp of the current withdraw start; that clock is monotonic, so changing
     * the wall clock cannot shorten or extend the 90 s guard.
     */
    private volatile long withdrawTTL;
    private WithdrawCallback withdrawCallback;
    /**
     * Item of the in-flight request, read in the success callback to decide whether the game
     * balance is updated; cleared in onWithdrawComplete.
     */
    private WithdrawItemV3 withdrawItem;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so toasts and retry
     * delays run on that thread.
     */
    private Handler mHandler=new Handler();
    private final String KEY_FIRST_OPEN = "first_open";

    private static final String KEY_PHONE_NUM = "KEY_USER_PHONE_NUMBER";
    private final String KEY_FIRST_300 = "first_300";
    private final String KEY_BALANCE_LOGIN_1 = "balance_login_1";
    private final String KEY_BALANCE_LOGIN_2 = "balance_login_2";
    private final String KEY_BALANCE_LOGIN_3 = "balance_login_3";

    private static final String KEY_WITHDRAW300_TIP_SHOWN = "HAS_WITHDRAW300_TIP_SHOWN";

    private String KEY_USER_LEVEL = "USER_LEVEL";

    private static final String RESPCODE_HASDRAW = "100008";
    /**
     * The one server code passed to the caller under its own value (100025) instead of being
     * mapped to 1006.
     */
    private static final String RESPCODE_WAIT_WITHDRAW="100025";

    /**
     * Static, so shared by every instance; it starts true so the first getGameConfig fetches, and
     * onUpdateConfigSuccess clears it.
     */
    public static volatile boolean isExpired = true;

    public WithdrawServiceV5() {

    }

    @Override
    protected String getRequestAction() {
        // Both the normal config fetch and refreshWithdrawConfig post to this action with
        // getRequestParams.
        return "xigua/rewardExplain/v1";
    }

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    /**
     * Answers the pending getGameConfig caller once and drops the callback, so a later update
     * cannot call it again.
     */
    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;

        if (withdrawConfigCallback != null) {
            WithdrawConfigBean configBean = config.data;
            // The adjustment mutates the cached config's items in place, so config.data keeps the
            // rewritten tips afterwards.
            configBean = handleWithdrawConfig4OPPO(configBean);
            withdrawConfigCallback.onWithdrawConfigGet(configBean);
            withdrawConfigCallback = null;
        }
    }

    /**
     * On failure the pending caller receives null and must handle a missing config.
     */
    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        // The current balance string is sent with every config request, including the refreshes
        // after a withdraw.
        Map<String, Object> params = new HashMap<>();
        GameDataService gameDataService = ServiceManager.getService(GameDataService.class);
        params.put("amount", gameDataService.getAmountString());
        return params;
    }

    /**
     * Either answers at once from the cached config or parks the callback until the fetch started
     * here ends in onUpdateConfigSuccess or onUpdateConfigFailOver.
     */
    public void getGameConfig(WithdrawConfigCallback withdrawConfigCallback) {
        if (System.currentTimeMillis()-lastFMAgentInit>FMAGENT_INIT_EXPERID){
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit=System.currentTimeMillis();
        }
        if (isExpired()) {
            this.withdrawConfigCallback = withdrawConfigCallback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            // Not expired: answers synchronously on the calling thread and clears any callback
            // left by an earlier expired call.
            getConfigDoing = false;
            this.withdrawConfigCallback = null;
            WithdrawConfigBean configBean = config.data;
            configBean = handleWithdrawConfig4OPPO(configBean);
            withdrawConfigCallback.onWithdrawConfigGet(configBean);
        }
    }

    /**
     * Changes the config only when XSBusiSdk.isCoopChannel() is true and
     * TrackingIOHelper.hasTKIOAttr() is false; otherwise, or for a null config or a null or empty
     * withdrawConfigs, the input is returned untouched. Items are matched by exact balance
     * strings, so "300" gets a tip but "300.0" does not, and tipBarList is only handled when
     * withdrawConfigs is non-empty.
     */
    private WithdrawConfigBean handleWithdrawConfig4OPPO(WithdrawConfigBean configBean) {
        //渠道处理

        if (XSBusiSdk.isCoopChannel() && !TrackingIOHelper.hasTKIOAttr()) {
            if (configBean != null) {
                if (configBean.withdrawConfigs != null && !configBean.withdrawConfigs.isEmpty()) {
                    for (WithdrawItemV3 item : configBean.withdrawConfigs) {
                        if ("300".equals(item.balance)) {
                            item.tipBar1 = "账户余额满足300元" + "\n" +
                                    "累计登录3天，并且每天领取80个红包" + "\n" +
                                    "用户等级达到31级即可提现";
                        } else if ("500".equals(item.balance)) {
                            item.tipBar1 = "账户余额满足500元" + "\n" +
                                    "累计登录10天，并且每天领取80个红包" + "\n" +
                                    "用户等级达到32级即可提现";
                        } else if ("1000".equals(item.balance)) {
                            item.tipBar1 = "账户余额满足1000元" + "\n" +
                                    "累计登录15天，并且每天领取80个红包" + "\n" +
                                    "用户等级达到33级即可提现";
                        } else if ("2000".equals(item.balance)) {
                            item.tipBar1 = "账户余额满足2000元" + "\n" +
                                    "用户等级达到34级即可提现";
                        }
                    }

                    if (configBean.tipBarList != null) {
                        String[] tipBars = configBean.tipBarList;
                        // The "提现规则" check keeps repeated calls on the same cached config from
                        // prepending the rules again; an empty list gets the rules alone.
                        if (tipBars.length == 0 || !tipBars[0].contains("提现规则")) {
                            String[] tipBarsWithRules = new String[tipBars.length + 1];
                            String tips = "提现规则：" + "\n" +
                                    "0.3元提现条件：账户余额满足0.3元即可提现。" + "\n" +
                                    "300元提现条件：账户余额满足300元；累计登录3天，并且每天领取80个红包；用户等级达到31级即可提现。" + "\n" +
                                    "500元提现条件：账户余额满足500元；累计登录10天，并且每天领取80个红包；用户等级达到32级即可提现。" + "\n" +
                                    "1000元提现条件：账户余额满足1000元；累计登录15天，并且每天领取80个红包；用户等级达到33级即可提现。" + "\n" +
                                    "2000元提现条件：账户余额满足2000元；用户等级达到34级即可提现。";

                            // The getMoreWd variant keeps the same five lines and appends six more
                            // for the 2048-based amounts.
                            if (XSBusiSdk.getMoreWd()) {
                                tips = "提现规则：" + "\n" +
                                        "0.3元提现条件：账户余额满足0.3元即可提现。" + "\n" +
                                        "300元提现条件：账户余额满足300元；累计登录3天，并且每天领取80个红包；用户等级达到31级即可提现。" + "\n" +
                                        "500元提现条件：账户余额满足500元；累计登录10天，并且每天领取80个红包；用户等级达到32级即可提现。" + "\n" +
                                        "1000元提现条件：账户余额满足1000元；累计登录15天，并且每天领取80个红包；用户等级达到33级即可提现。" + "\n" +
                                        "2000元提现条件：账户余额满足2000元；用户等级达到34级即可提现。" + "\n" +
                                        "2048的0.3元提现条件：消耗1个2048即可提现。" +"\n" +
                                        "2048的0.5元提现条件：消耗3个2048即可提现。" +"\n" +
                                        "2048的25元提现条件：消耗15个2048；累计登录3天，并且每天领取80个红包；用户等级达到31级即可提现。" +"\n" +
                                        "2048的100元提现条件：消耗40个2048，累计登录7天，并且每天领取80个红包；用户等级达到32级即可提现。" +"\n" +
                                        "2048的300元提现条件：消耗80个2048，累计登录10天，并且每天领取80个红包；用户等级达到33级即可提现。" +"\n" +
                                        "2048的500元提现条件：消耗120个2048，累计登录15天，并且每天领取80个红包；用户等级达到34级即可提现。";
                            }

                            // Shifts the old entries down by one; for example ["a","b"] becomes
                            // [rules,"a","b"].
                            tipBarsWithRules[0] = tips;
                            int i = 0;
                            while (i < tipBars.length) {
                                tipBarsWithRules[i + 1] = configBean.tipBarList[i];
                                i++;
                            }
                            configBean.tipBarList = tipBarsWithRules;
                        }
                    }
                }
            }
        }
        return configBean;
    }

    /**
     * Checks run in a fixed order: in-flight guard, registration, blackbox, item lookup, residue
     * for time-limited items, then balance. Each failure after the guard reports through
     * sendWithdrawResult, which releases the guard; a call rejected by the guard returns without
     * ever invoking its own callback.
     */
    public void withdraw(final int n, WithdrawCallback withdrawCallback) {
        // Example: a withdraw started at elapsedRealtime 1,000,000 ms; a call at 1,050,000 gives
        // 50,000 < 90,000 and only shows the toast, while a call at 1,095,000 gives 95,000, logs
        // 1008 and takes over.
        if (withdrawDoing&& SystemClock.elapsedRealtime()-withdrawTTL<90*1000){
            // Posted through mHandler so the toast shows on the handler's thread even when
            // withdraw is called from another thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.show(XSBusi.context,"提现正在进行中，请耐心等待",Toast.LENGTH_SHORT);
                }
            });
            return;
        }else if (withdrawDoing){
            XSSDKDebug.onError("ERROR_WITHDRAW_"+CODE_WITHDRAW_TIMEOUT_ERROR);
        }
        withdrawDoing=true;
        withdrawTTL = SystemClock.elapsedRealtime();
        // Stored before any check, because every path below ends in onWithdrawComplete, which
        // reads this field.
        this.withdrawCallback = withdrawCallback;
        if (!UnityNative.hasRegister()){
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信",false));
            return;
        }

        // The token from FMAgent.onEvent is sent as blackBox; an empty token ends the attempt with
        // 1001 and no config refresh.
        String blackbox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackbox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。",false));
            XSSDKDebug.onError("ERROR_WITHDRAW_"+CODE_BLACKBOX_ERROR);
            return;
        }

        // getWithdrawItemById skips isLuckWithdraw items, so an id that only matches one of those
        // is reported as 1002 with a refresh.
        withdrawItem = null;
        withdrawItem = getWithdrawItemById(n);
        if (withdrawItem == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR,
                    "提现额度未开启",true));
            XSSDKDebug.onError("ERROR_WITHDRAW_"+CODE_ITEM_ERROR);
            return;
        }

        // Only type 1 items are limited by residue; daysUp 1 selects the daily message, any other
        // value the one-time message, both as 1003 with a refresh.
        if (hasTimeLimit(withdrawItem)) {
            if (withdrawItem.residue == 0) {
                if (withdrawItem.daysUp==1){
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR,
                            "今日次数用完，明日再来领取吧！",true));
                }else {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR,
                            "您已领取该福利",true));
                }
                return;
            }
        }
        // Example: item balance "300" against a game amount of 299.5 gives 1005 without a refresh.
        if (Utils.getFloatValue(withdrawItem.balance) > ServiceManager.getService(GameDataService.class).getAmount()) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现",false));
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox", blackbox);
            params.put("n", n);
            params.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
            // Fixed request fields: dfdrRewardType is always 2, types is 14 for the "0.3" item and
            // 19 for every other item.
            params.put("dfdrRewardType", 2);
            if ("0.3".equals(withdrawItem.balance)) {
                params.put("types", 14);
            } else {
                params.put("types", 19);
            }

            // The phone number is only attached for the "300" item and only when one is stored;
            // the Activity overload collects it beforehand.
            if ("300".equals(withdrawItem.balance) && !TextUtils.isEmpty(getPhoneNum())) {
                params.put("phone", getPhoneNum());
            }

            postRequest("withdraw", params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestSuccess(String action, WithdrawBeanV3 withdrawBean, String resp) {
                    // The game balance is taken from the response's data.balance except for the
                    // "0.3" item; success asks for a refresh, so the callback fires after the
                    // config reload.
                    if (!"0.3".equals(withdrawItem.balance)) {
                        ServiceManager.getService(GameDataService.class).onWithdraw(withdrawBean.data.balance);
                    }
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + withdrawBean.msg,true));
                }

                @Override
                public void onPostRequestFail(String action, int code, String msg) {
                    // Transport-level failure: 1006 with the request's message and no config
                    // refresh.
                    onWithdrawRequestError("" + msg,false);
                }

                @Override
                public void onPostRequestServerError(String action, String code, String msg) {
                    // Each server error code hands on the server message with a config refresh:
                    // 100025 (held for audit) as itself, every other code as 1006.
                    if (RESPCODE_HASDRAW.equals(code)){
                        onWithdrawRequestError("" + msg,true);
                    }else if (RESPCODE_WAIT_WITHDRAW.equals(code)){
                        sendWithdrawResult(new WithdrawResult(Integer.parseInt(RESPCODE_WAIT_WITHDRAW), "" + msg, true));
                    }else {
                        onWithdrawRequestError("" + msg,true);
                    }

                }
            });
        } catch (Exception e) {
            // Any exception while building or posting the request ends the attempt as 1006 without
            // a refresh, which still releases the in-flight guard.
            onWithdrawRequestError("提现异常",false);
        }
    }

    /**
     * Public entry that ends the current withdraw with 1006; it also clears withdrawDoing through
     * onWithdrawComplete.
     */
    public void onWithdrawRequestError(String msg,boolean needRequest) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, needRequest));
    }

    /**
     * A refresh result is delivered only after the config reload finishes or gives up; otherwise
     * it is delivered at once. count 3 is the total number of reload attempts.
     */
    private void sendWithdrawResult(WithdrawResult withdrawResult){
        int count=3;
        if (withdrawResult.refresh){
            refreshWithdrawConfig(withdrawResult,count);
        }else {
            onWithdrawComplete(withdrawResult);
        }
    }

    /**
     * Trace: count 3 fails and retries with 2 after 2 s, that fails and retries with 1, and a
     * failure at 1 gives up, so at most three requests and about 4 s of delay. The result reaches
     * the caller whether or not the reload succeeded.
     */
    private void refreshWithdrawConfig(final WithdrawResult withdrawResult,final int count){
        postRequest(getRequestAction(), getRequestParams(),new RequestHandler<WithdrawConfigV3>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawConfigV3 withdrawConfigV3, String resp) {
                // The new config replaces the cached one before the result is sent, so a callback
                // that reads config sees the reloaded values.
                config=withdrawConfigV3;
                restoreConfig();
                onWithdrawComplete(withdrawResult);
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                if (count-1>0){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult,count-1);
                        }
                    },2*1000);
                }else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                if (count-1>0){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult,count-1);
                        }
                    },2*1000);
                }else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }
        });
    }

    /**
     * Resets the guard, invokes the callback at most once, then clears it and the item so a second
     * completion reaches nobody.
     */
    private void onWithdrawComplete(WithdrawResult withdrawResult){
        withdrawDoing=false;
        withdrawTTL=0;
        if (withdrawCallback != null) {
            withdrawCallback.onWithdrawResult(withdrawResult);
        }
        withdrawCallback = null;
        withdrawItem = null;
    }

    /**
     * Linear search returning the first non-lucky item with this id when ids repeat; it reads
     * config.data with no null checks, so a config must already be loaded.
     */
    private WithdrawItemV3 getWithdrawItemById(int id) {
        List<WithdrawItemV3> list = config.data.withdrawConfigs;
        for (WithdrawItemV3 item : list) {
            if (!item.isLuckWithdraw && item.id == id) {
                return item;
            }
        }
        return null;
    }

    private void sendWithdrawRecordResult(WithdrawRecordList recordList){

    }

    /**
     * maxId is sent as the paging parameter; every outcome invokes the callback exactly once, with
     * failures carrying only code and msg.
     */
    public void getWithdrawRecord(int n, WithdrawRecordCallback withdrawRecordCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("maxId", n);
        postRequest("/withdraw/list", params, new RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawRecordList withdrawRecord, String resp) {
                setRecordStatus(withdrawRecord);
                withdrawRecordCallback.onWithdrawRecordResult(withdrawRecord);
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                WithdrawRecordList result = new WithdrawRecordList();
                // The numeric failure code is turned into a string so it shares the code field
                // with server codes.
                result.code = "" + code;
                result.msg = msg;
                withdrawRecordCallback.onWithdrawRecordResult(result);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                WithdrawRecordList result = new WithdrawRecordList();
                result.code = code;
                result.msg = msg;
                withdrawRecordCallback.onWithdrawRecordResult(result);
            }
        });
    }

    /**
     * Mutates statuses in place: 4, 5, 10 and 11 become 2, 0 and 3 become 6, anything else is
     * unchanged; a null list or null data is a no-op.
     */
    private void setRecordStatus(WithdrawRecordList list) {
        if (list != null) {
            if (list.data != null) {
                for (WithdrawRecord item : list.data) {
                    if (item.status == 4 || item.status == 5 || item.status == 10 || item.status == 11) {
                        item.status = 2;
                    } else if (item.status == 0 || item.status == 3) {
                        item.status = 6;
                    }
                }
            }
        }
    }

    /**
     * Type 1 items are the ones whose residue is checked in withdraw; other types skip that check.
     */
    private boolean hasTimeLimit(WithdrawItemV3 withdrawItem) {
        return withdrawItem.type == 1;
    }

    public void check300Withdraw(){
     }

    /**
     * True when any "0.3" item has residue left and either withdraw mode is 0 or the success count
     * has reached the limit; example: residue 1, mode 1, count 5, limit 8 gives false.
     */
    public boolean isWithdrawRedotShow() {
        if ((config != null) && (config.data != null) && (config.data.withdrawConfigs != null)) {
            List<WithdrawItemV3> list = config.data.withdrawConfigs;
            for (WithdrawItemV3 item:list){
                if ("0.3".equals(item.balance)){
                    if (item.residue>0&&(
                            ServiceManager.getService(InitConfigService.class).getWithdrawMode()==0||
                            ServiceManager.getService(RedPacketServiceV3.class).getSUCCount()>=ServiceManager.getService(InitConfigService.class).getWithdrawLimit())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when a "300" item has daysLogin at or above totalDdays; false when no config is loaded.
     */
    public boolean is300LoginDateOver(){
        if ((config != null) && (config.data != null) && (config.data.withdrawConfigs != null)) {
            List<WithdrawItemV3> list = config.data.withdrawConfigs;
            for (WithdrawItemV3 item:list){
                if ("300".equals(item.balance)){
                    if (item.daysLogin>=item.totalDdays){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans type 2 items in list order and returns the first balance above the current amount.
     * Example: items 300, 500, 1000 with amount 600 give 1000; amount 1200 gives 1000 again; no
     * type 2 items or no config give 2000.
     */
    public float getNextWithdrawAmount(){
        float next = 2000;
        if ((config != null) && (config.data != null) && (config.data.withdrawConfigs != null)) {
            List<WithdrawItemV3> list = config.data.withdrawConfigs;
            float amount=ServiceManager.getService(GameDataService.class).getAmount();
            for (WithdrawItemV3 item:list){
                if (item.type==2){
                    // falls back to the last type-2 amount when all have been reached
                    next = Utils.getFloatValue(item.balance);
                    if (amount>=Utils.getFloatValue(item.balance)){
                        continue;
                    }
                    return next;
                }
            }
        }
        return next;
    }

    /**
     * Phase 4 in anti mode; phase 1 when the amount is between 0 and 300; otherwise the first
     * "300" item picks phase 2 or 3, and every other case returns an empty GuideBean. A
     * non-numeric amount string throws NumberFormatException from Double.parseDouble.
     */
    public GuideBean getGuideBubblesText(){
        if (ServiceManager.getService(RedPacketServiceV3.class).getAntiMode()){
            GuideBean bean=new GuideBean();
            bean.phase=4;
            return bean;
        }
        if (Double.parseDouble(XSBusiSdk.getUserAmount()) > 0 && Double.parseDouble(XSBusiSdk.getUserAmount()) < 300) {
            // Example: amount "120.5" gives firstValue "179.5" and secondValue "300".
            double reduceAmountFor300 = BigDecimalUtil.sub(300, Double.parseDouble(XSBusiSdk.getUserAmount()));
            GuideBean bean=new GuideBean();
            bean.phase=1;
            bean.firstValue=""+reduceAmountFor300;
            bean.secondValue="300";
            return bean;
        }
        if ((config != null) && (config.data != null) && (config.data.withdrawConfigs != null) && (config.data.withdrawConfigs.size() > 0)) {
            for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
                WithdrawItemV3 item = config.data.withdrawConfigs.get(i);
                if (item.balance.equals("300")) {
                    // Login days not yet reached: phase 2 only when the amount is at least 300 and
                    // the daily count is below the second limit; limit 80 with daily count 50
                    // gives firstValue "30".
                    if (item.daysLogin < item.totalDdays) {
                        if (Double.parseDouble(XSBusiSdk.getUserAmount()) >= 300 && (XSBusiSdk.getDailySUCCount() < ServiceManager.getService(InitConfigService.class).getWithdrawSecondLimit())) {
                            int reduceSUCForSecond = ServiceManager.getService(InitConfigService.class).getWithdrawSecondLimit() - XSBusiSdk.getDailySUCCount();
                            GuideBean bean=new GuideBean();
                            bean.phase=2;
                            bean.firstValue=""+reduceSUCForSecond;
                            bean.secondValue="300";
                            return bean;
                        }
                        return new GuideBean();
                    } else {
                        // Example: stored target 40 and success count 25 give needLevel 15; user
                        // level 28 shows next level 29, while level 29 gives 30 > 29 and an empty
                        // bean.
                        int nextLevel = DataCenter.getInt(KEY_NEXT_LEVEL_COUNT, 10);
                        int needLevel = nextLevel - XSBusiSdk.getSUCCount();
                        if (needLevel<=0){
                            return new GuideBean();
                        }
                        int nextWithdrawLevel = XSBusiSdk.getUserLevel()+1;
                        if (nextWithdrawLevel>29){
                            return new GuideBean();
                        }
                        GuideBean bean=new GuideBean();
                        bean.phase=3;
                        bean.firstValue=""+needLevel;
                        bean.secondValue=""+nextWithdrawLevel;
                        return bean;
                    }
                }
            }
        }
        return new GuideBean();
    }

    /**
     * An instance field initialised at construction, so it is set before getGuideBubblesText can
     * run despite being declared after it.
     */
    private String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

    /**
     * The user_balance_300 event fires once, guarded by the KEY_FIRST_300 flag; the login flags
     * for days 1 to 3 are each set once, but the balance_login event is sent on every call while
     * the second item's daysLogin is 1 to 3.
     */
    public void report300() {
        if (config!=null&&config.data!=null){
            if (DataCenter.getInt(KEY_FIRST_300, 0) == 0) {
                DataCenter.putInt(KEY_FIRST_300, 1);
                HashMap<String, Object> param = new HashMap<>();
                param.put("redpackNum", XSBusiSdk.getSUCCount());
                param.put("level", DataCenter.getInt(KEY_USER_LEVEL,0));
                XSSdk.onEvent("user_balance_300", new Gson().toJson(param));
            }
            // Reads the item at index 1 by position, so a list with fewer than two items skips the
            // login part.
            if (config.data.withdrawConfigs!=null&&config.data.withdrawConfigs.size()>1){
                WithdrawItemV3 item=config.data.withdrawConfigs.get(1);
                if (item.daysLogin == 1 && DataCenter.getInt(KEY_BALANCE_LOGIN_1, 0) == 0) {
                    DataCenter.putInt(KEY_BALANCE_LOGIN_1, 1);
                } else if (item.daysLogin == 2 && DataCenter.getInt(KEY_BALANCE_LOGIN_2, 0) == 0) {
                    DataCenter.putInt(KEY_BALANCE_LOGIN_2, 1);
                } else if (item.daysLogin == 3 && DataCenter.getInt(KEY_BALANCE_LOGIN_3, 0) == 0) {
                    DataCenter.putInt(KEY_BALANCE_LOGIN_3, 1);
                }
                if (item.daysLogin>0&&item.daysLogin<=3){
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("loginDay",item.daysLogin);
                    param.put("redpackNum", XSBusiSdk.getSUCCount());
                    param.put("level", DataCenter.getInt(KEY_USER_LEVEL,0));
                    UnityNative.OnEvent("balance_login", new Gson().toJson(param));
                }
            }
        }
    }

    /**
     * Balance of the first configured item, or "0.3" when no config or no items are loaded.
     */
    public String getFirstWithdrawPrice(){
        if (config != null && config.data != null &&
                config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0
        ) {
            return config.data.withdrawConfigs.get(0).balance;
        }
        return "0.3";
    }

    /**
     * True only when the first item is "0.3" and its residue is used up (zero or less).
     */
    public boolean hasWithdrawPrice() {
        return config != null && config.data != null &&
                config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0
                && config.data.withdrawConfigs.get(0).residue <= 0 && config.data.withdrawConfigs.get(0).balance.equals("0.3");
    }

    /**
     * All three must hold on a "300" item: amount at least 300, login days reached and config
     * level at least totalLevel; for example amount 320, days 3 of 3 and level 30 against 31 gives
     * false.
     */
    public boolean is300Enable() {
        if ((config != null) && (config.data != null) && (config.data.withdrawConfigs != null) && (config.data.withdrawConfigs.size() > 0)) {
            for (WithdrawItemV3 item : config.data.withdrawConfigs) {
                if ("300".equals(item.balance)) {
                    if (Utils.getFloatValue(XSBusiSdk.getUserAmount()) >= 300
                            && item.daysLogin >= item.totalDdays
                            && config.data.level >= item.totalLevel) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getPhoneNum() {
        // Empty string when no number has been stored, which withdraw and the Activity overload
        // treat as no phone.
        return DataCenter.getString(KEY_PHONE_NUM, "");
    }

    public void savePhoneNum(String phoneNum) {
        DataCenter.putString(KEY_PHONE_NUM, phoneNum);
    }

    /**
     * Only the "300" item without a stored phone goes through the overlay; every other case,
     * including an unknown id, calls the plain withdraw directly, where its checks apply.
     */
    public void withdraw(final Activity activity, final int n, WithdrawCallback withdrawCallback) {
        WithdrawItemV3 item = getWithdrawItemById(n);
        if (TextUtils.isEmpty(getPhoneNum()) && item != null && "300".equals(item.balance)) {
            // ask for a phone number before a 300 withdrawal
            activity.runOnUiThread(() -> {
                // The overlay is added to the content view at full size and removed only after a
                // valid number is entered.
                final FrameLayout root = activity.findViewById(android.R.id.content);
                final View toastView = LayoutInflater.from(activity).inflate(R.layout.view_withdraw_tip300_2, null);
                TextView tvTitle = toastView.findViewById(R.id.withdrawTip300Title);
                tvTitle.setText(Html.fromHtml("<font color=#FF0000>300元</font>打款说明"));
                EditText etPhone = toastView.findViewById(R.id.withdrawTip300Phone);
                etPhone.requestFocus();
                // The click runs on the UI thread, so the plain withdraw is then called from that
                // thread after the number is saved.
                toastView.findViewById(R.id.withdrawTip300Btn).setOnClickListener(v -> {
                    String phoneNum = etPhone.getText().toString();
                    if (isPhoneNum(phoneNum)) {
                        root.removeView(toastView);
                        savePhoneNum(phoneNum);
                        withdraw( n, withdrawCallback);
                    } else {
                        SafeToast.show(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                        etPhone.requestFocus();
                    }
                });
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                root.addView(toastView, params);
            });
        } else {
            withdraw(n, withdrawCallback);
        }
    }

    private boolean isPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) return false;
        // matches() requires the whole string to fit: 11 digits, a leading 1, then 3 to 9; an
        // 11-digit string starting with 13 passes, one starting with 12 or with a leading plus
        // sign fails.
        Pattern p = Pattern.compile("1[3-9]\\d{9}");
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }
}
