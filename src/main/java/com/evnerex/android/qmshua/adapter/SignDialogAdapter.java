/*
 * Binds the daily sign-in rows of a dialog. Each row shows a day label taken from its position and
 * the reward amount with a smaller unit character. Its colours and background are chosen by the
 * item's status.
 */
package com.evnerex.android.qmshua.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.valrera.android.xsbusi.module.SignInItem;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;

public class SignDialogAdapter extends BaseAdapter<SignInItem> {
    private final Context context;

    public SignDialogAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }

    @Override
    protected void bindData(BaseViewHolder holder, SignInItem item, int position) {
        TextView tvDay = holder.getTextView(R.id.tv_day);
        // The day number is position + 1, so the first row reads day 1 whatever the item holds.
        tvDay.setText("第" + (position + 1) + "天");

        TextView tvRewardAmount = holder.getTextView(R.id.tv_reward_amount);
        SpannableString ss = new SpannableString(item.cashBetween + "元");
        // Only the last character, the 元 unit, is resized. AbsoluteSizeSpan's int constructor
        // takes pixels, which is why the dip2px value is passed. For "0.3元" the span covers index
        // 3 to 4.
        ss.setSpan(new AbsoluteSizeSpan(Utils.dip2px(context, 13)), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRewardAmount.setText(ss);

        // Status 0 and status 1 each get their own colour and background; any other value falls to
        // the grey style.
        if (item.status == 0) {
            tvDay.setTextColor(Color.parseColor("#00AC00"));
            tvRewardAmount.setTextColor(Color.parseColor("#00AC00"));
            tvRewardAmount.setBackgroundResource(R.mipmap.wp_ic_sign_item1);
        } else if (item.status == 1) {
            tvDay.setTextColor(Color.parseColor("#C48516"));
            tvRewardAmount.setTextColor(Color.parseColor("#C48516"));
            tvRewardAmount.setBackgroundResource(R.mipmap.wp_ic_sign_item2);
        } else {
            tvDay.setTextColor(Color.parseColor("#A1A1A1"));
            tvRewardAmount.setTextColor(Color.parseColor("#A1A1A1"));
            tvRewardAmount.setBackgroundResource(R.mipmap.wp_ic_sign_item3);
        }
    }

}
