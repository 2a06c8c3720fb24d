/*
 * Reward toast that scales in, shows "+amount元" with a video or plain title image, and fades its
 * toast box out after a delay. When a target view is given, a gold icon then flies from the
 * toast's icon to that view, and the overlay removes itself when the flight ends. Without a
 * target, removal happens when the fade finishes instead. showRewardPopup builds it on the UI
 * thread over the activity's content.
 */
package com.evnerex.android.qmshua.busi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrera.android.xsbusi.utils.XSSDKDebug;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.MediaHelper;
import com.evnerex.android.qmshua.view.RewardAnimView;

public class RewardPopup3 extends FrameLayout {

    private RewardAnimView goldAnimView;
    private View goldEndView;

    public RewardPopup3(Context context, String goldValue, View goldEndView, boolean isVideo) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.reward_popup3, this);
        initView(goldValue, goldEndView, isVideo);
    }

    private void initView(String goldValue, View goldEndView, boolean isVideo) {
        this.goldEndView = goldEndView;
        findViewById(R.id.goldRewardSpan).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.goldAmount)).setText("+" + goldValue + "元");
        ((ImageView) findViewById(R.id.iv_title)).setImageResource(isVideo?R.mipmap.ic_reward_pop_video_title:R.mipmap.ic_reward_pop_title);
        // The flight layer exists only when there is a target, and a non-null goldAnimView later
        // selects the flight path.
        if (this.goldEndView != null) {
            goldAnimView = new RewardAnimView(getContext());
            goldAnimView.setAnimImageResource(R.mipmap.hs_ic_gold);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(goldAnimView, params);
        }
        scaleAnimShow();
        delayDismiss();
    }

    private void delayDismiss() {
        // Fades only the toast container, not the whole overlay, so a running gold flight stays
        // visible.
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.toastContainer), "alpha", 1.0f, 0.0f);
        alphaAnim.setDuration(200);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the no-target case is removed here; with a target, the flight's end
                // callback handles removal.
                if (goldEndView == null) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        parent.removeView(RewardPopup3.this);
                    }
                }
            }
        });
        // The fade runs from 1500 ms to 1700 ms after construction, well after the 200 ms scale-in
        // has ended.
        alphaAnim.setStartDelay(1500);
        alphaAnim.start();

    }

    private void scaleAnimShow() {
        AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0.8f, 1.0f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0.8f, 1.0f);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
        // The listener is added after start and still fires, because onAnimationEnd arrives on a
        // later frame, 200 ms on.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (goldAnimView != null) {
                    // The sound plays only when a flight follows.
                    MediaHelper.getInstance().mediaPlay(getContext(), R.raw.reward_anim);
                }
                if (goldAnimView != null) {
                    goldAnimView.startAnimWithPath(findViewById(R.id.goldIcon), goldEndView, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            ViewGroup parent = (ViewGroup) getParent();
                            if (parent != null) {
                                parent.removeView(RewardPopup3.this);
                            }
                        }
                    });
                }
            }
        });
    }

    public static void showRewardPopup(Activity activity, String goldValue, View goldEndView, boolean isVideo) {
        // Unlike RewardPopup2, a null goldEndView is accepted here, since the fade then removes
        // the overlay.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                RewardPopup3 rewardPopup3 = new RewardPopup3(activity, goldValue, goldEndView, isVideo);
                FrameLayout rootView = activity.findViewById(android.R.id.content);
                rootView.addView(rewardPopup3, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } catch (Throwable throwable) {
                // Failures are reported with the same error key that RewardPopup2 uses, so that
                // key does not show which popup failed.
                XSSDKDebug.onError("ERROR_RewardPopup_showRewardPopup");
            }

        });
    }

}
