package com.valrera.android.sdk.view;

import android.app.Activity;
import android.widget.Toast;

import com.valrera.android.sdk.utils.SafeToast;

/**
 * Tells the user, before a video, how it raises the red-packet reward.
 */
public class RewardToast {

    public static void showRewardToast(Activity activity, boolean isFullVideo) {
        SafeToast.show(activity, isFullVideo ? "完整观看视频，红包奖励翻倍" : "视频播放结束，即可领取翻倍红包", Toast.LENGTH_LONG);
    }
}
