/*
 * Shows one of seven withdrawal-result messages in a tip dialog. The caller first picks the
 * message with one of the on… methods, which store a type code and any amount or episode text, and
 * then calls show. convertView binds the views and click handlers, and onStart fills in the text
 * and images for the stored type. Because initView runs from onStart, the type must be set before
 * the dialog becomes visible. If no setter is called, the layout's default content stays. The
 * continue button forwards to the ActionHandler only for the too-few-episodes case, and in every
 * case it then dismisses the dialog.
 */
package com.evnerex.android.qmshua.dialog;

import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.MusicClicker;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class WithdrawTipDialog extends BaseDialogFragment {

    /**
     * Type codes stored in currentType and matched by initView; the field's default of 0, before
     * any setter runs, matches no branch.
     */
    public static final int DIALOG_TYPE_LACK_MONEY = 1;   //余额不足
    public static final int DIALOG_TYPE_MONEY_LIMIT = 2;  //提现金额限制
    public static final int DIALOG_TYPE_COUNT_LIMIT = 3;  //提现次数限制
    public static final int DIALOG_TYPE_WITHDRAW_SUCCESS = 4;  //成功提现
    public static final int DIALOG_TYPE_WITHDRAW_AUDIT = 5;  //提现审核
    public static final int DIALOG_TYPE_DRAMA_LACK = 6;  //观剧集数不足
    public static final int DIALOG_TYPE_DRAMA_OVER = 7;  //观剧大奖提现名额已用完

    private ImageView ivTitle;
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvContent1;
    private TextView tvContent2;
    private ImageView ivContinue; //继续追剧

    private int currentType;

    /**
     * Amount text pasted straight into the message, so "5" yields 还差5元 in the lack-of-money case;
     * types 2, 6 and 7 ignore it.
     */
    private String withdrawAmount;
    /**
     * Episode-count text, read only by the too-few-episodes message.
     */
    private String valueText;

    public static WithdrawTipDialog newInstance() {
        return new WithdrawTipDialog();
    }


    /**
     * Optional, and consulted only when the continue button is tapped while the type is
     * DIALOG_TYPE_DRAMA_LACK.
     */
    private ActionHandler mActionHandler;
    public interface ActionHandler{
        void onToDrama();
    }

    public WithdrawTipDialog setActionHandler(ActionHandler actionHandler) {
        this.mActionHandler = actionHandler;
        return this;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {

        // Cached here so that initView can fill these views when onStart runs.
        ivTitle = holder.getView(R.id.iv_title);
        ivClose = holder.getView(R.id.iv_close);
        tvTitle = holder.getView(R.id.tv_title);
        tvContent1 = holder.getView(R.id.tv_content1);
        tvContent2 = holder.getView(R.id.tv_content2);
        ivContinue = holder.getView(R.id.iv_continue);

        MusicClicker.setView(ivClose, v -> dismissAllowingStateLoss());

        ScaleClicker.setView(ivContinue, v -> {

            // For any other type the button only closes the dialog, and a missing handler is
            // skipped.
            if(currentType == DIALOG_TYPE_DRAMA_LACK && mActionHandler != null){
                mActionHandler.onToDrama();
            }

            dismissAllowingStateLoss();
        });
    }

    /**
     * 余额不足
     */
    public BaseDialogFragment onLackMoney(String withdrawAmount) {
        // Every setter returns the dialog, so the call can be chained straight into show.
        currentType = DIALOG_TYPE_LACK_MONEY;
        this.withdrawAmount = withdrawAmount;
        return this;
    }

    /**
     * 提现金额限制
     */
    public BaseDialogFragment onWithdrawMoneyLimit() {
        currentType = DIALOG_TYPE_MONEY_LIMIT;
        return this;
    }

    /**
     * 提现次数限制
     */
    public BaseDialogFragment onWithdrawCountLimit(String withdrawAmount) {
        currentType = DIALOG_TYPE_COUNT_LIMIT;
        this.withdrawAmount = withdrawAmount;
        return this;
    }

    /**
     * 提现成功
     */
    public BaseDialogFragment onWithdrawSuccess(String withdrawAmount) {
        currentType = DIALOG_TYPE_WITHDRAW_SUCCESS;
        this.withdrawAmount = withdrawAmount;
        return this;
    }


    /**
     * 提现审核
     */
    public BaseDialogFragment onWithdrawAudit(String withdrawAmount) {
        currentType = DIALOG_TYPE_WITHDRAW_AUDIT;
        this.withdrawAmount = withdrawAmount;
        return this;
    }


    /**
     * 观剧集数不足
     */
    public BaseDialogFragment onWithdrawDramaLack(String valueText) {
        currentType = DIALOG_TYPE_DRAMA_LACK;
        this.valueText = valueText;
        return this;
    }


    /**
     * 观剧大奖提现名额已用完
     */
    public BaseDialogFragment onWithdrawDramaOver() {
        currentType = DIALOG_TYPE_DRAMA_OVER;
        return this;
    }


    @Override
    public int intLayoutId() {
        return R.layout.hs_dialog_tip;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run more than once over the fragment's life, so the stored type's content is
        // applied again each time.
        setOutCancel(true);
        initView();
    }

    private void initView() {
        // Types 4 and 5 keep the title image and hide the text title, while every other type hides
        // the image and keeps the text title.
        if(currentType == DIALOG_TYPE_LACK_MONEY){
            ivTitle.setVisibility(View.GONE);
            tvContent1.setText("余额不足，还差"+ withdrawAmount + "元即可提现");
            tvContent2.setText("继续努力赚钱提现吧");
        }else if(currentType == DIALOG_TYPE_MONEY_LIMIT){
            ivTitle.setVisibility(View.GONE);
            tvContent1.setText("今日您的提现金额已达上限");
            tvContent2.setText("请继续赚钱明日再来提现吧");
        }else if(currentType == DIALOG_TYPE_COUNT_LIMIT){
            ivTitle.setVisibility(View.GONE);
            tvContent1.setText("今日" + withdrawAmount + "元提现次数已达上限");
            tvContent2.setText("您可以提现其他金额或明日再来提现");
        }else if(currentType == DIALOG_TYPE_WITHDRAW_SUCCESS){
            ivTitle.setImageResource(R.mipmap.hs_ic_withdraw_success);
            tvTitle.setVisibility(View.GONE);
            tvContent1.setText("恭喜成功提现到微信" + withdrawAmount + "元");
            tvContent2.setText("多多赚钱继续提现吧");
        }else if(currentType == DIALOG_TYPE_WITHDRAW_AUDIT){
            ivTitle.setImageResource(R.mipmap.hs_ic_withdraw_auditt);
            tvTitle.setVisibility(View.GONE);
            tvContent1.setText("恭喜成功申请微信提现" + withdrawAmount + "元");
            tvContent2.setText("系统审核中，请耐心等待");
        }else if(currentType == DIALOG_TYPE_DRAMA_LACK){
            ivTitle.setVisibility(View.GONE);
            tvContent1.setText("观剧集数不足，再看" + valueText + "集即可提现");
            tvContent2.setText("继续追剧努力提现吧");
            ivContinue.setImageResource(R.mipmap.hs_ic_continue_drama);
        }else if(currentType == DIALOG_TYPE_DRAMA_OVER){
            ivTitle.setVisibility(View.GONE);

            // Only this long two-paragraph message left-aligns the body text and shrinks it to 13,
            // in scaled pixels, the default unit of setTextSize(float).
            tvContent1.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvContent2.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            tvContent1.setTextSize(13f);
            tvContent2.setTextSize(13f);

            tvContent1.setText("很遗憾，500元观剧大奖的首批提现名额已经全部用完。官方会择日发放下一批提现名额，敬请留意游戏中公告。");
            tvContent2.setText("您现在仍然可以继续追剧获得金币，进行其他现金档位提现。感谢您的理解与支持！");
            // Only the button image changes; a tap still just dismisses, because the type is not
            // DIALOG_TYPE_DRAMA_LACK.
            ivContinue.setImageResource(R.mipmap.hs_ic_know);
        }
    }


    @Override
    public BaseDialogFragment show(FragmentManager manager) {
        // Overridden only to return this dialog after showing it, for chaining.
        super.show(manager);
        return this;
    }



}
