/*
 * Shows the user's balance from XSBusiSdk, a withdraw button that forwards taps to an
 * ActionHandler, and a guide bubble whose text is chosen by the phase XSBusiSdk returns. Every
 * constructor runs initView, which inflates the layout and caches the child views. updateAmount
 * refreshes the balance and, while bubbles are enabled, sets the bubble text and starts one shared
 * repeating animator that swings the bubble sideways. That animator is built once, reused, and
 * cancelled when the bubble is hidden or the view detaches; setSmartMargin and getWithdrawBottom
 * help callers place the withdraw span below the status bar.
 */
package com.evnerex.android.qmshua.busi.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.GuideBean;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.SilentClicker;

public class TopWithdraw extends FrameLayout {

    private TextView tvGoldAmount;
    private View goldWithdrawSpan;
    private TextView tvBubble;
    private View vGoldIcon;

    private ObjectAnimator transX;

    /**
     * While false, updateAmount still refreshes the balance but leaves the bubble untouched.
     */
    private boolean bubbleEnable = true;


    /**
     * Read at click time, so it can be set or replaced after construction; null makes the withdraw
     * tap do nothing.
     */
    private ActionHandler mActionHandler;

    public TopWithdraw(Context context) {
        super(context);
        initView();
    }

    public TopWithdraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopWithdraw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_withdraw, this);
        tvGoldAmount = findViewById(R.id.goldAmount);
        goldWithdrawSpan = findViewById(R.id.goldWithdrawSpan);
        tvGoldAmount.getPaint().setFakeBoldText(true);
        tvBubble = findViewById(R.id.bubbleText);
        tvBubble.getPaint().setFakeBoldText(true);
        SilentClicker.setView(findViewById(R.id.goldWithdraw), v -> {
            if (mActionHandler != null) {
                mActionHandler.openWithdraw();
            }
        });
    // Kept only to be handed out by getGoldIconView.
    vGoldIcon  = findViewById(R.id.goldIcon);
    }

    /**
     * Returns the span's bottom edge in window coordinates: top y plus height, so a span at y 80
     * with height 40 gives 120.
     */
    public int getWithdrawBottom() {
        int[] location = new int[2];
        goldWithdrawSpan.getLocationInWindow(location);
        return location[1] + goldWithdrawSpan.getHeight();
    }

    /**
     * 启用或禁用气泡
     */
    public void setBubbleEnable(boolean enable) {
        this.bubbleEnable = enable;
        if (enable) {
            tvBubble.setVisibility(View.VISIBLE);
        } else {
            tvBubble.setVisibility(View.GONE);
        }
    }

    /**
     * Adds to the existing top margin, so each call pushes the span down again rather than setting
     * a fixed offset.
     */
    public void setSmartMargin(int statusHeight) {
        setSmartMargin(goldWithdrawSpan, statusHeight);
    }

    /**
     * The cast needs the span's parent to be a RelativeLayout; for example statusHeight 60 and
     * 10dp = 30px at density 3 raise topMargin by 90.
     */
    private void setSmartMargin(View v, int statusHeight) {
        ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin += (statusHeight + Utils.dip2px(getContext(), 10));
    }

    public interface ActionHandler {
        void openWithdraw();
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.mActionHandler = actionHandler;
    }

    public void updateAmount() {
        tvGoldAmount.setText(XSBusiSdk.getUserAmount() + "元");

        if (!bubbleEnable) {
            return;
        }
        // Phases 1 to 4 show text and animate; null or phase 0 stops the swing; any other phase
        // leaves the bubble invisible without touching the animator.
        GuideBean guideBubblesText = XSBusiSdk.getGuideBubblesText();
        //先隐藏气泡
        tvBubble.setVisibility(View.INVISIBLE);
        if (guideBubblesText == null || guideBubblesText.phase == 0) {
            // The hidden bubble stops swinging; the next showBubbleView starts it again.
            if (transX != null) {
                transX.cancel();
            }
        } else if (guideBubblesText.phase == 4) {
            tvBubble.setText("今日已进入防沉迷\n明日再来奖励恢复");
            showBubbleView();
        } else if (guideBubblesText.phase == 1) {
            tvBubble.setText(Html.fromHtml("再赚 <font color=#F52C2C>" + guideBubblesText.firstValue + "元</font><br/>即可提现 <font color='#F52C2C'>" + guideBubblesText.secondValue + "元</font"));
            showBubbleView();
        } else if (guideBubblesText.phase == 2) {
            tvBubble.setText(Html.fromHtml("今日再领取 <font color=#F52C2C>" + guideBubblesText.firstValue + "个红包</font><br/>即可提现 <font color='#F52C2C'>" + guideBubblesText.secondValue + "元</font"));
            showBubbleView();
        } else if (guideBubblesText.phase == 3) {
            tvBubble.setText(Html.fromHtml("今日再领取 <font color=#F52C2C>" + guideBubblesText.firstValue + "个红包</font><br/>即可升级至 <font color='#F52C2C'>" + guideBubblesText.secondValue + "级</font"));
            showBubbleView();
        }
    }

    /**
     * Visibility is set here because updateAmount hid the bubble first.
     */
    private void showBubbleView() {
        tvBubble.setVisibility(View.VISIBLE);
        startBubbleAnim();
    }

    private void startBubbleAnim() {
        if (transX == null) {
            // Moves 0 to 10dp and back, 500 ms each way, so one full swing takes a second and
            // never ends on its own.
            transX = ObjectAnimator.ofFloat(tvBubble, "translationX", 0, Utils.dip2px(getContext(), 10));
            transX.setRepeatMode(ObjectAnimator.REVERSE);
            transX.setRepeatCount(ObjectAnimator.INFINITE);
            transX.setDuration(500);
            transX.setInterpolator(new LinearInterpolator());
        }
        // Skips a running animator so repeated updates don't restart the swing from zero.
        if (!transX.isRunning()) {
            transX.start();
        }
    }

    public View getGoldIconView() {
        return vGoldIcon;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless swing stops when the view leaves its window.
        if (transX != null) {
            transX.cancel();
        }
        super.onDetachedFromWindow();
    }
}
