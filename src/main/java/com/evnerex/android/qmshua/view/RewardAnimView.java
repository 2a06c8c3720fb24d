/*
 * Plays a burst of ten copies of an image flying from one view to another. initView binds the ten
 * ImageViews and hides the container. startAnimWithPath places each copy at the start view's
 * window position and builds its translation and scale animators. It staggers the copies by 100 ms
 * and starts the set later through post. Each copy hides itself when its X translation ends, while
 * the container itself stays visible. The caller's listener receives the events of the whole set.
 */
package com.evnerex.android.qmshua.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnerex.android.qmshua.R;

public class RewardAnimView extends FrameLayout {

    private static final long TRANS_DURATION = 500;//平移时间
    private static final long SCALE_DURATION = 100;//缩放时间
    private static final long ANIM_PER_DELAY = 100;//动画延迟

    /**
     * Replaced on every run by startAnimWithPath.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Indices 0 to 9 are filled in initView in layout id order.
     */
    public ImageView[] animViews = new ImageView[10];


    public RewardAnimView(@NonNull Context context) {
        super(context);
        initView();
    }

    public RewardAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RewardAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Window coordinates are used directly as margins inside this FrameLayout, so the copies line
     * up only if this view itself sits at the window origin. Both views should already be laid out
     * for their positions and sizes to be meaningful.
     */
    public void startAnimWithPath(View startView, View endView, Animator.AnimatorListener listener) {
        int[] startLocation = new int[2];
        startView.getLocationInWindow(startLocation);

        int[] endLocation = new int[2];
        endView.getLocationInWindow(endLocation);

        setVisibility(VISIBLE);

        // A new set each run, so earlier listeners and animators are not played again.
        animatorSet = new AnimatorSet();
        animatorSet.addListener(listener);
        for (int i = 0; i < animViews.length; i++) {
            ImageView animView = animViews[i];
            // The cast holds because the copies are children of this FrameLayout.
            LayoutParams params = (LayoutParams) animView.getLayoutParams();
            params.leftMargin = startLocation[0];
            params.topMargin = startLocation[1];
            animView.setLayoutParams(params);
            animView.setVisibility(VISIBLE);

            // Moves by the difference of the window positions; for example, start x 100 and end x
            // 400 move the copy 300 px right.
            ObjectAnimator transX = ObjectAnimator.ofFloat(animView, "translationX",
                    0, endLocation[0] - startLocation[0]);
            transX.setInterpolator(new LinearInterpolator());
            transX.setDuration(TRANS_DURATION);
            // Hides each copy when its flight ends, because the container stays visible after the
            // run.
            transX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animView.setVisibility(INVISIBLE);
                }
            });

            ObjectAnimator transY = ObjectAnimator.ofFloat(animView, "translationY",
                    0, endLocation[1] - startLocation[1]);
            transY.setDuration(TRANS_DURATION);
            transY.setInterpolator(new LinearInterpolator());

            // Shrinks toward the end view's width, for example 60 / 120 = 0.5. If either width is
            // still 0, it falls back to 0.7. At 100 ms, the scale change finishes early in the 500
            // ms flight.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(animView, "scaleX",
                    1, endView.getWidth() > 0 && animView.getWidth() > 0 ?
                            endView.getWidth() * 1.0f / animView.getWidth() : 0.7f);
            scaleX.setDuration(SCALE_DURATION);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(animView, "scaleY",
                    1, endView.getHeight() > 0 && animView.getHeight() > 0 ?
                            endView.getHeight() * 1.0f / animView.getHeight() : 0.7f);
            scaleY.setDuration(SCALE_DURATION);

            // Copy i starts after i * 100 ms, so the last copy starts at 900 ms and the set
            // finishes near 1400 ms.
            animatorSet.play(transX).with(transY)
                    .with(scaleX).with(scaleY).after(i * ANIM_PER_DELAY);
        }

        // Starting is deferred through the view's message queue, so it runs after this method
        // returns.
        post(() -> animatorSet.start());
    }

    /**
     * Hidden until startAnimWithPath makes it visible.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_reward_anim, this);
        animViews[0] = findViewById(R.id.animv1);
        animViews[1] = findViewById(R.id.animv2);
        animViews[2] = findViewById(R.id.animv3);
        animViews[3] = findViewById(R.id.animv4);
        animViews[4] = findViewById(R.id.animv5);
        animViews[5] = findViewById(R.id.animv6);
        animViews[6] = findViewById(R.id.animv7);
        animViews[7] = findViewById(R.id.animv8);
        animViews[8] = findViewById(R.id.animv9);
        animViews[9] = findViewById(R.id.animv10);

        setVisibility(INVISIBLE);
    }


    /**
     * Sets the same drawable on all ten copies; it depends on initView having filled the array.
     */
    public void setAnimImageResource(int resId) {
        for (ImageView animView : animViews) {
            animView.setImageResource(resId);
        }
    }

}
