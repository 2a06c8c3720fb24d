/*
 * Gives a view the same press effect as ScaleClicker but with no sound. A click that
 * Utils.isFastClick does not flag scales the view from 90% back to full size over 200 ms, and only
 * when that animation ends is the wrapped listener called with the view.
 */
package com.evnerex.android.qmshua.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valrera.android.xsbusi.utils.Utils;

//缩放点击实现类
public class SilentClicker {
    /**
     * Keeps the current animation so a later click can cancel it before starting a new one.
     */
    AnimatorSet animatorSet;
    private View view;
    private View.OnClickListener onClickListener;

    public static void setView(View v, View.OnClickListener onClickListener) {
        SilentClicker clicker = new SilentClicker(v, onClickListener);
        clicker.setClickListener();
    }

    private SilentClicker(View view, View.OnClickListener onClickListener) {
        this.view = view;
        this.onClickListener = onClickListener;
    }

    private void setClickListener() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastClick()) {
                    showScaleAnim();
                }
            }
        });
    }

    private void showScaleAnim() {
        // Cancelling a running set also ends it, so its onAnimationEnd still fires and hands the
        // earlier click to the listener.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        // Both axes grow from 0.9 to 1.0 together, sharing the set's 200 ms duration and
        // ease-in-out interpolator.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.0f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.0f);
        objectAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The click reaches the wrapped listener here, after the view has sprung back, not
                // at the moment of the tap.
                onClickListener.onClick(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        animatorSet.start();
    }

}
