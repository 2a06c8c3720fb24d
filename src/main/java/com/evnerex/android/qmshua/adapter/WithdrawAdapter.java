/*
 * Binds withdrawal amount options as selectable tiles, highlighting the row whose index matches
 * the stored selection and showing how many withdrawals remain. A tap on a tile only reports its
 * position; the caller sets the selection through setOnClickPosition.
 */
package com.evnerex.android.qmshua.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.ScaleClicker;

public class WithdrawAdapter extends BaseAdapter<WithdrawItemV3> {
    private OnItemClickListener onItemClickListener;

    public WithdrawAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected void bindData(BaseViewHolder vh, WithdrawItemV3 item, final int position) {
        TextView textView = vh.getTextView(R.id.tv_amount);
        textView.setText(item.balance + "元");
        // currentPosition starts at 0, so the first tile looks selected until another index is
        // set.
        if (currentPosition == position) {
            textView.setBackgroundResource(R.mipmap.hs_ic_withdraw_item1);
            textView.setTextColor(Color.parseColor("#E7895F"));
        } else {
            textView.setBackgroundResource(R.mipmap.hs_ic_withdraw_item2);
            textView.setTextColor(Color.parseColor("#000000"));
        }

        // position is captured as final, so each tile's handler reports the index it was bound
        // with.
        ScaleClicker.setView(textView, v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });

        TextView tvTip = vh.getTextView(R.id.tv_tip);
        // Type 2 shows the unlimited label instead of the residue count.
        if (item.type == 2) {
            tvTip.setText("无限次");
        } else {
            tvTip.setText("剩余" + item.residue + "次");
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private int currentPosition;

    /**
     * Only stores the index; tiles change style when they are next bound.
     */
    public void setOnClickPosition(int position) {
        currentPosition = position;
    }
}
