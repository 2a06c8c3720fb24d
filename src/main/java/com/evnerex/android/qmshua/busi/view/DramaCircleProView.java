/*
 * Floating circle widget that fills a progress ring over time, can be dragged up and down the
 * screen, and claims a reward when tapped once the ring is full. Touch handling moves it by
 * rewriting RelativeLayout margins. On release it snaps back to the left edge and saves only the
 * top margin in DataCenter, which initView reads back. A CircleRewardStatus must be passed through
 * updateCircleRewardStatus before taps or circleStart, since both read it; circleStart then
 * animates the degree up to the period and reports completion to DramaCircleHelper.
 * showCircleRewardAnim plays the Lottie burst with the reward text and a sound.
 */
package com.evnerex.android.qmshua.busi.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.busi.CircleRewardStatus;
import com.evnerex.android.qmshua.busi.DramaCircleHelper;
import com.evnerex.android.qmshua.utils.MediaHelper;

public class DramaCircleProView extends FrameLayout implements View.OnTouchListener {

    /**
     * DataCenter key for the saved top margin in pixels; -1 on read means nothing has been saved
     * yet.
     */
    public static final String KEY_CIRCLE_MARGIN_TOP = "DRAMA_CIRCLE_MARGIN_TOP_V2";
    private LottieAnimationView animationView;
    private CircleProgressBar pb;
    private ObjectAnimator scaleX;
    /**
     * Raw coordinates of the touch-down; they stay fixed during a move, so the drag threshold is
     * measured from where the finger first landed.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Parent height captured at touch-down and used to clamp the top margin for the rest of the
     * gesture.
     */
    private int parentHeight;
    private boolean isDrag;
    /**
     * Null until updateCircleRewardStatus runs; the progress animator writes circleDegree straight
     * into this same object.
     */
    private CircleRewardStatus rewardStatus;
    private Handler handler=new Handler(Looper.getMainLooper());
    private TextView tvRewardValue;
    private View circleRedPacket;
    private View animView;
    private AnimatorSet circleRedAnimatorSet;

    public DramaCircleProView(Context context) {
        super(context);
        initView();
    }

    public DramaCircleProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DramaCircleProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed (the method returns true), so a tap is detected here on
        // ACTION_UP rather than by a click listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
            parentHeight = ((ViewGroup) getParent()).getHeight();
            isDrag = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            double chaX = Math.abs(event.getRawX() - lastRawX);
            double chaY = Math.abs(event.getRawY() - lastRawY);
            // This is the root mean square of the two deltas, not the straight-line distance:
            // moving 3 px in x and 4 px in y gives sqrt(25/2) ≈ 3.5 px. Movements under 3 dp are
            // swallowed so a shaky tap is not treated as a drag.
            double juli = Math.sqrt((Math.pow(chaX, 2) + Math.pow(chaY, 2)) / 2);
            if (juli < Utils.dip2px(getContext(), 3)) {
                return true;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Centres the view under the finger; once isDrag is set, the release no longer counts
            // as a tap.
            params.leftMargin = getLeftMargin(event.getRawX());
            params.topMargin = getTopMargin(event.getRawY(), parentHeight);
            setLayoutParams(params);
            isDrag = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap counts only if no drag happened and Utils.isFastClick lets it through. It
            // claims the reward when the degree has reached the period, otherwise it shows a "not
            // yet" toast.
            if (!isDrag && !Utils.isFastClick()) {
                if(rewardStatus.circleDegree>=rewardStatus.circlePeriod){
                    DramaCircleHelper.getInstance().onCircleComplete();
                }else{
                    SafeToast.show(getContext(),"时间还未到哦！",Toast.LENGTH_SHORT);
                }
            }
            layoutReset();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            layoutReset();
        }
        return true;
    }

    private int getLeftMargin(float posX) {
        // Centres on posX and clamps to [0, screenWidth - width]. For example, width 200, screen
        // 1080 and posX 1050 give 950, and since 1080 - 950 < 200 the margin becomes 880.
        int margin = (int) (posX - getWidth()/2f);
        if (margin < 0) {
            margin = 0;
        } else if (getResources().getDisplayMetrics().widthPixels - margin < getWidth()) {
            margin = getResources().getDisplayMetrics().widthPixels - getWidth();
        }
        return margin;
    }

    private int getTopMargin(float posY, int parentHeight) {
        // Same clamp vertically but against the parent's height, keeping the view fully inside its
        // parent.
        int margin = (int) (posY - getHeight()/2f);
        if (margin < 0) {
            margin = 0;
        } else if (parentHeight - margin < getHeight()) {
            margin = parentHeight - getHeight();
        }
        return margin;
    }


    private void layoutReset() {
        lastRawX = 0;
        lastRawY = 0;
        // Only a finished drag snaps the view back to the left edge and persists its top margin;
        // taps and cancels without movement leave storage untouched.
        if (isDrag) {
            isDrag = false;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.leftMargin = 0;
            setLayoutParams(params);
            DataCenter.putInt(KEY_CIRCLE_MARGIN_TOP, params.topMargin);
        }
    }

    private void initView() {
        setFocusable(true);
        // 防止circle本身事件向下透传
        setOnTouchListener(this);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_drama_circle, this);
        pb = findViewById(R.id.circleProBar);
        circleRedPacket = findViewById(R.id.circleRedPacket);
        animView=findViewById(R.id.animView);
        // 恢复保存的纵向位置
        post(() -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            int topMargin = DataCenter.getInt(KEY_CIRCLE_MARGIN_TOP, -1);
            if (topMargin == -1) {
                topMargin = Utils.dip2px(getContext(),60);
                DataCenter.putInt(KEY_CIRCLE_MARGIN_TOP, topMargin);
            }
            params.topMargin = topMargin;
            setLayoutParams(params);
        });
        initCircleAnimation();
    }

    private void initCircleAnimation(){
        animationView=findViewById(R.id.animationView);
        animationView.setAnimation("animation_circle.json");
        animationView.setImageAssetsFolder("images/");
        // Hidden until startCircleAnimation makes it visible; onAnimationEnd hides it again.
        animationView.setVisibility(INVISIBLE);
        tvRewardValue=findViewById(R.id.tv_reward_value);
        tvRewardValue.getPaint().setFakeBoldText(true);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                circleRedPacket.setVisibility(GONE);
                tvRewardValue.setVisibility(VISIBLE);
                // Slides the reward text down by half the animation's height plus a third of its
                // own; when both heights are still 0 the fallback distance is 87 px.
                int minHalfHeight=animationView.getHeight()/2+tvRewardValue.getHeight()/3;
                ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(tvRewardValue,
                        "translationY",0,minHalfHeight>0?minHalfHeight:87);
                objectAnimator.setDuration(1000);
                objectAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the red-packet icon and hides the text, returning the widget to its
                // resting look.
                circleRedPacket.setVisibility(VISIBLE);
                tvRewardValue.setVisibility(GONE);
                animationView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void startCircleAnimation(String rewardText){
        animationView.setVisibility(VISIBLE);
        animationView.playAnimation();
        tvRewardValue.setText(rewardText);
    }

    // 接收reward的领取状态更新
    public void updateCircleRewardStatus(CircleRewardStatus status) {
        // Stores the status object itself, so later progress animation updates its circleDegree in
        // place. The red packet pulses and the ring background turns yellow only while
        // DramaCircleHelper reports a circle-3 reward.
        this.rewardStatus = status;
        if (DramaCircleHelper.getInstance().hasCircle3Reward()) {
            startRedPacketAnim();
            pb.setProgressBackgroundColor(Color.parseColor("#FFF600"));
        } else {
            clearRedPacketAnim();
            pb.setProgressBackgroundColor(Color.TRANSPARENT);
        }
        pb.setProgress(status.circleDegree);
        pb.setMax(status.circlePeriod);
    }

    /**
     * Reads rewardStatus, so updateCircleRewardStatus must have run first. A full ring starts
     * nothing; otherwise the fill runs from the current degree to the period.
     */
    public void circleStart(){
        // 因为 circleDegree实时更新到 rewardStatus.circleDegree ，所以可以直接判断
        if(rewardStatus.circleDegree<rewardStatus.circlePeriod){
            startSmoothProgress(rewardStatus.circleDegree,rewardStatus.circlePeriod);
        }

    }

    public void circleStop(){
        clearProgressAnim();
    }

    private void startSmoothProgress(float fromValue, float endValue) {
        clearProgressAnim();
        scaleX = ObjectAnimator.ofFloat(animView, "scaleX", fromValue, endValue);
        scaleX.setInterpolator(new LinearInterpolator());
        // Duration equals the remaining degrees in milliseconds, so the ring advances one unit per
        // millisecond: degree 2000 of period 30000 fills in 28000 ms.
        scaleX.setDuration((long) (endValue - fromValue));
        scaleX.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            rewardStatus.circleDegree=(int)value;
            pb.setProgress(rewardStatus.circleDegree);
            // With a linear interpolator the final frame delivers exactly endValue, which triggers
            // onCircleComplete once the fill ends normally.
            if(value==endValue){
                DramaCircleHelper.getInstance().onCircleComplete();
            }
        });
        scaleX.start();
    }

    private void clearProgressAnim(){
        // Cancelling stops further update callbacks, so a stopped fill never reaches the
        // completion call.
        if(scaleX!=null){
            scaleX.cancel();
            scaleX=null;
        }
    }

    private void startRedPacketAnim() {
        // Clears any running pulse first so repeated status updates do not stack animators on the
        // same icon.
        clearRedPacketAnim();
        circleRedAnimatorSet = new AnimatorSet();
        ObjectAnimator animatorx = ObjectAnimator.ofFloat(circleRedPacket, "scaleX", 0.8f, 1.1f);
        ObjectAnimator animatory = ObjectAnimator.ofFloat(circleRedPacket, "scaleY", 0.8f, 1.1f);
        animatorx.setRepeatCount(ObjectAnimator.INFINITE);
        animatory.setRepeatCount(ObjectAnimator.INFINITE);
        animatorx.setRepeatMode(ObjectAnimator.REVERSE);
        animatory.setRepeatMode(ObjectAnimator.REVERSE);
        // The set's duration applies to both children, giving a 300 ms swing between 0.8 and 1.1
        // that reverses until clearRedPacketAnim runs.
        circleRedAnimatorSet.setDuration(300);
        circleRedAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        circleRedAnimatorSet.play(animatorx).with(animatory);
        circleRedAnimatorSet.start();
    }

    private void clearRedPacketAnim(){
        if(circleRedAnimatorSet!=null){
            circleRedAnimatorSet.end();
            circleRedAnimatorSet.cancel();
            circleRedAnimatorSet=null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending callbacks posted to this main-thread handler before teardown.
        handler.removeCallbacksAndMessages(null);
        // The fill and the pulse stop with the view, so a detached view reports no completion.
        clearProgressAnim();
        clearRedPacketAnim();
        DramaCircleHelper.getInstance().unRegisterCircleProView(this);
        super.onDetachedFromWindow();
    }


    public void showCircleRewardAnim(String reward) {
        // Prefixes the reward with "+" for the burst text; the sound starts together with the
        // animation.
        startCircleAnimation("+"+reward);
        MediaHelper.getInstance().mediaPlay(getContext(), R.raw.reward_circle);
    }
}
