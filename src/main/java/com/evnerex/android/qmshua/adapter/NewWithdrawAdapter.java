/*
 * Binds withdrawal amount options into a list, highlighting one position and reporting taps to a
 * callback.
 */
package com.evnerex.android.qmshua.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.ScaleClicker;

public class NewWithdrawAdapter extends BaseAdapter<WithdrawItemV3> {

    /**
     * The highlighted row, 0 by default so the first option starts highlighted. Setting it does
     * not rebind rows, so a change shows only once rows are bound again.
     */
    private int currentPosition;
    private OnWithdrawAmountCallback callback;

    public NewWithdrawAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void bindData(final BaseViewHolder holder, WithdrawItemV3 item, final int position) {
        TextView tvAmount = holder.getTextView(R.id.tv_amount);
        tvAmount.setText(item.balance + "元");

        TextView tvAmountTip = holder.getTextView(R.id.tv_tip);
        // Type 1 gets one tip text and every other type gets the other.
        tvAmountTip.setText(item.type == 1 ? "新人专享" : "剩余1次");

        tvAmount.setBackgroundResource(currentPosition == position ? R.mipmap.wp_ic_withdraw_item1 : R.mipmap.wp_ic_withdraw_item2);

        ScaleClicker.setView(holder.getItemView(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap only reports its position; the caller decides whether to call
                // setCurrentPosition.
                if (callback != null) {
                    callback.onAmountItem(position);
                }
            }
        });
    }

    public void setCurrentPosition(int pos) {
        currentPosition = pos;
    }

    public void setOnWithdrawAmountCallback(OnWithdrawAmountCallback callback) {
        this.callback = callback;
    }

    public interface OnWithdrawAmountCallback {
        void onAmountItem(int position);
    }

}
