/*
 * Process-wide singleton that tracks a timed progress circle shown during video playback and the
 * reward it grants when full. Its CircleRewardStatus is loaded from and saved to DataCenter as
 * JSON, and is handed by reference to the one registered DramaCircleProView. Playback events start
 * and stop that view; onCircleComplete asks XSBusiSdk for a red packet config and either passes it
 * to the ActionHandler or resets the circle through onCircleConsume. View calls are posted to the
 * main looper, so callers on other threads reach the view only there.
 */
package com.evnerex.android.qmshua.busi;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.evnerex.android.qmshua.busi.view.DramaCircleProView;

public class DramaCircleHelper {
    private static final String KEY_REWARD_STATUS = "DRAMA_CIRCLE_REWARD_STATS_V2";
    private CircleRewardStatus rewardStatus;
    /**
     * Both flags are volatile because callers write them and runnables posted to the main thread
     * read them.
     */
    private volatile boolean isVideoPlaying;
    private volatile boolean isCircleRewardDoing;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DramaCircleProView circleView;
    private ActionHandler mActionHandler;

    private DramaCircleHelper() {
        try {
            // A missing or unreadable entry leaves rewardStatus null, which the block below
            // replaces with a fresh status and saves.
            rewardStatus = JSON.parseObject(DataCenter.getString(KEY_REWARD_STATUS, ""), CircleRewardStatus.class);
        } catch (Exception e) {
        }
        if (rewardStatus == null) {
            rewardStatus = new CircleRewardStatus();
            rewardStatus.circleCount = 0;
            rewardStatus.plan = getCircleRate();
            rewardStatus.userPlan = 0;
            // The SDK gives seconds; for example 30 becomes 30000 ms.
            rewardStatus.circlePeriod = getCirclePeriodMillis();
            rewardStatus.circleDegree = 0;
            restore();
        }
    }

    public void onMainActivityCreate() {
        // A reward left in progress by an earlier launch is dropped, and a full circle is emptied.
        isCircleRewardDoing = false;
        if (rewardStatus.circleDegree >= rewardStatus.circlePeriod) {
            rewardStatus.circleDegree = 0;
            restore();
        }
    }

    public void registerCircleProView(DramaCircleProView circleView, ActionHandler actionHandler) {
        this.mActionHandler = actionHandler;
        this.circleView = circleView;
        // Registering must come before onCircleComplete, whose success path calls mActionHandler
        // without a null check.
        updateCircleView();
    }

    public void unRegisterCircleProView(DramaCircleProView circleView) {
        if (circleView == this.circleView) {
            this.circleView = null;
            // A reward still in progress for the screen that leaves ends with it.
            isCircleRewardDoing = false;
        }
    }

    public void onVideoStartPlay() {
        isVideoPlaying = true;
        postRun(() -> {
            if (circleView != null) {
                circleView.circleStart();
            }
        });
    }

    public void onVideoStop() {
        isVideoPlaying = false;
        postRun(() -> {
            if (circleView != null) {
                circleView.circleStop();
            }
        });
    }

    private void updateCircleView() {
        postRun(() -> {
            if (circleView != null) {
                circleView.updateCircleRewardStatus(rewardStatus);
            }
        });
    }

    public void onCircleComplete() {
        // The flag keeps repeated completions from sending more config requests until the reward
        // is consumed, fails or its screen leaves.
        if (!isCircleRewardDoing) {
            isCircleRewardDoing = true;
            XSBusiSdk.getRedPacketConfig(result -> {
                // Only code "0" counts as success; a null result or any other code resets the
                // circle with no reward.
                if (result != null && "0".equals(result.code)) {
                    mActionHandler.onCircleReward(result.config);
                } else {
                    onCircleConsume();
                }
            });
        }
    }

    public void onCircleConsume() {
        rewardStatus.userPlan = 0;
        rewardStatus.plan = getCircleRate();
        rewardStatus.circleDegree = 0;
        rewardStatus.circlePeriod = getCirclePeriodMillis();
        isCircleRewardDoing = false;
        restore();
        postRun(() -> {
            if (circleView != null) {
                circleView.updateCircleRewardStatus(rewardStatus);
                // The circle restarts at once only if a video is still playing.
                if (isVideoPlaying) {
                    circleView.circleStart();
                }
            }
        });
    }

    /**
     * A refused claim ends the reward in progress and leaves the circle full, so a tap claims
     * again.
     */
    public void onCircleRewardFail() {
        isCircleRewardDoing = false;
    }

    public boolean hasCircle3Reward() {
        // With the default plan of 1, userPlan 1 gives true and userPlan 0 gives false.
        return rewardStatus.userPlan > 0 && rewardStatus.userPlan >= rewardStatus.plan;
    }

    public void restore() {
        DataCenter.putString(KEY_REWARD_STATUS, JSON.toJSONString(rewardStatus));
    }

    public void postRun(Runnable runnable) {
        this.mHandler.post(runnable);
    }

    public int getCircleRate() {
        return 1;
    }

    public int getCirclePeriodMillis() {
        return XSBusiSdk.getDramaCirclePeriod() * 1000;
    }

    private static DramaCircleHelper circleRewardHelper;

    public static synchronized DramaCircleHelper getInstance() {
        if (circleRewardHelper == null) {
            circleRewardHelper = new DramaCircleHelper();
        }
        return circleRewardHelper;
    }

    //回调接口
    public interface ActionHandler {
        void onCircleReward(RedPacketRewardConfig config);
    }
}
