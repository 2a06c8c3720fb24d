/*
 * Gives a view a press effect. On a click that Utils.isFastClick does not flag, the view shrinks
 * to 90% and grows back while the click sound plays through MediaHelper. The wrapped listener is
 * called from the animation's end callback, so the action comes after the effect rather than at
 * the tap.
 */
package com.evnerex.android.qmshua.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;

//缩放点击实现类
public class ScaleClicker {
    /**
     * Holds the running animation so the next click can cancel it before a new one starts.
     */
    AnimatorSet animatorSet;
    private View view;
    private View.OnClickListener onClickListener;

    public static void setView(View v, View.OnClickListener onClickListener) {
        ScaleClicker clicker = new ScaleClicker(v, onClickListener);
        clicker.setClickListener();
    }

    private ScaleClicker(View view, View.OnClickListener onClickListener) {
        this.view = view;
        this.onClickListener = onClickListener;
    }

    private void setClickListener() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastClick()) {
                    showScaleAnim();
                    MediaHelper.getInstance().mediaPlay(view.getContext(), R.raw.click);
                }
            }
        });
    }

    private void showScaleAnim() {
        // Cancelling a running set also ends it, so its listener's onAnimationEnd still fires and
        // the earlier click is delivered.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        // Scales from 90% up to full size on both axes; the set's 200 ms duration and interpolator
        // apply to both animators together.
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
                // The wrapped listener runs only once the animation ends, about 200 ms after the
                // click, by which time the view is back at full size.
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
