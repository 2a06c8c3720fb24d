/*
 * An image view that, on startShow, becomes visible and pulses its scale between 0.9 and 1.0. The
 * pulse is restarted every 125 seconds through a main-looper handler until the view is detached.
 * Each pulse is 10 reversed repeats after the first run, so 11 runs of 500 ms, 5.5 s in all,
 * ending at full size.
 */
package com.evnerex.android.qmshua.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

public class BonusIconView extends AppCompatImageView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AnimatorSet animatorSet;

    public BonusIconView(Context context) {
        super(context);
    }

    public BonusIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BonusIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startShow() {
        setVisibility(VISIBLE);
        showScaleAnim();
    }

    private void showScaleAnim() {
        // Built once and reused on every re-trigger.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1.0f);
            scaleX.setRepeatCount(10);
            scaleX.setRepeatMode(ObjectAnimator.REVERSE);
            scaleY.setRepeatCount(10);
            scaleY.setRepeatMode(ObjectAnimator.REVERSE);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(scaleX).with(scaleY);
        }
        // Skips the restart while a pulse is still running.
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
        // Each call schedules the next one, forming an endless chain that only
        // onDetachedFromWindow breaks.
        mHandler.postDelayed(()->{showScaleAnim();}, 125000);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHandler != null) {
            // Removes the pending re-trigger so no pulse is scheduled after detachment.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }
}
