/*
 * Full-screen overlay that flies a gold icon from a start view to a target view, plays a sound,
 * and removes itself from its parent when the flight ends. showRewardPopup builds it on the UI
 * thread and adds it over the activity's content. When no start view is given, a placeholder view
 * from the layout serves as the start point. The overlay removes itself only through the flight's
 * end callback.
 */
package com.evnerex.android.qmshua.busi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrera.android.xsbusi.utils.XSSDKDebug;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.MediaHelper;
import com.evnerex.android.qmshua.view.RewardAnimView;

public class RewardPopup2 extends FrameLayout {

    private RewardAnimView goldAnimView;
    private View goldEndView;

    public RewardPopup2(Context context, int gold, View goldStartView, View goldEndView) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.reward_popup2, this);
        initView(gold, goldStartView, goldEndView);
    }

    private void initView(int gold, View goldStartView, View goldEndView) {
        this.goldEndView = goldEndView;
        // The flight layer is added only when there is a target; showRewardPopup already refuses a
        // null target.
        if (this.goldEndView != null) {
            goldAnimView = new RewardAnimView(getContext());
            goldAnimView.setAnimImageResource(R.mipmap.hs_gold_icon_dramahome);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(goldAnimView, params);
            View goldFakeView = findViewById(R.id.goldFakeView);
            // Waits 20 ms so the flight begins after showRewardPopup has added the overlay to the
            // content root, which happens right after construction.
            goldFakeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goldAnimView.startAnimWithPath(goldStartView==null?goldFakeView:goldStartView, goldEndView, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Removing the overlay from its parent is its only teardown; the null
                            // check covers a parent that has already dropped it.
                            ViewGroup parent = (ViewGroup) getParent();
                            if (parent != null) {
                                parent.removeView(RewardPopup2.this);
                            }
                        }
                    });
                    MediaHelper.getInstance().mediaPlay(getContext(), R.raw.reward_get);
                }
            }, 20);
        }
    }


    public static void showRewardPopup(Activity activity, int gold, View goldEndView) {
        // Without a start view the flight begins at the layout's placeholder goldFakeView.
        showRewardPopup(activity,gold,null,goldEndView);
    }

    /**
     * Can be called from any thread, because the view is built on the UI thread. Does nothing for
     * a null or finishing activity or a null goldEndView (no flight would remove the overlay), and
     * errors are reported instead of thrown.
     */
    public static void showRewardPopup(Activity activity, int gold, View goldStartView, View goldEndView) {
        if (activity == null || activity.isFinishing() || goldEndView == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                RewardPopup2 rewardPopup2 = new RewardPopup2(activity, gold, goldStartView, goldEndView);
                // The content root is a FrameLayout, and the overlay matches its size so the
                // flight can cross the whole screen.
                FrameLayout rootView = activity.findViewById(android.R.id.content);
                rootView.addView(rewardPopup2, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } catch (Throwable throwable) {
                XSSDKDebug.onError("ERROR_RewardPopup_showRewardPopup");
            }

        });
    }

}
