/*
 * Binds one withdrawal record per row: its status message, date text and amount with the unit
 * suffix, each copied straight from the record fields with no formatting.
 */
package com.evnerex.android.qmshua.adapter;

import android.content.Context;

import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.evnerex.android.qmshua.R;

public class WithdrawRecordAdapter extends BaseAdapter<WithdrawRecord> {

    public WithdrawRecordAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected void bindData(BaseViewHolder vh, WithdrawRecord item, int position) {
        vh.getTextView(R.id.tv_status).setText(item.msg);
        vh.getTextView(R.id.tv_time).setText(item.date);
        vh.getTextView(R.id.tv_amount).setText(item.amount + "元");
    }
}
