/*
 * Binds a list of sign-in days and reports each tap with the row's position and status. Each row
 * shows its day number and reward amount. The row at position 6 is drawn as an icon only.
 */
package com.evnerex.android.qmshua.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.xsbusi.module.SignInItem;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.MusicClicker;

public class SignListAdapter extends BaseAdapter<SignInItem> {
    private final Context context;

    public SignListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }

    @Override
    protected void bindData(BaseViewHolder holder, SignInItem item, final int position) {
        // The same id is fetched again below as tvRewardAmount, so both names hold the same cached
        // view.
        TextView tvRewardDay = holder.getTextView(R.id.tv_reward_amount);

        TextView tvDay = holder.getTextView(R.id.tv_day);
        tvDay.setText((position + 1) + "天");

        // Position 6, the seventh row, clears its text and shows one icon for status 0 or 1 and
        // another for any other status. Its amount and text colour are not set.
        if (position == 6) {
            tvRewardDay.setText("");
            tvRewardDay.setBackgroundResource(item.status == 0 || item.status == 1 ? R.mipmap.hs_ic_sign3 : R.mipmap.hs_ic_sign4);
        } else {
            TextView tvRewardAmount = holder.getTextView(R.id.tv_reward_amount);
            SpannableString ss = new SpannableString(item.cashBetween + "元");
            // The unit character is drawn at 6dp, smaller than the 13dp used by SignDialogAdapter.
            ss.setSpan(new AbsoluteSizeSpan(Utils.dip2px(context, 6)), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRewardAmount.setText(ss);

            // These are the same status rules as the dialog: 0, then 1, then any other value falls
            // to grey.
            if (item.status == 0) {
                tvRewardDay.setTextColor(Color.parseColor("#00AC00"));
                tvRewardDay.setBackgroundResource(R.mipmap.wp_ic_sign_item1);
            } else if (item.status == 1) {
                tvRewardDay.setTextColor(Color.parseColor("#C48516"));
                tvRewardDay.setBackgroundResource(R.mipmap.wp_ic_sign_item2);
            } else {
                tvRewardDay.setTextColor(Color.parseColor("#A1A1A1"));
                tvRewardDay.setBackgroundResource(R.mipmap.wp_ic_sign_item3);
            }
        }

        // position and item are captured when the row is bound, so the listener receives the
        // status as of that bind.
        MusicClicker.setView(holder.getItemView(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSignItemClick(position, item.status);
                }
            }
        });
    }

    /**
     * Null until set; taps are ignored until a listener is given.
     */
    private OnSignItemClickListener listener;

    public void setOnSignItemClickListener(OnSignItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnSignItemClickListener {
        void onSignItemClick(int position, int status);
    }

}
