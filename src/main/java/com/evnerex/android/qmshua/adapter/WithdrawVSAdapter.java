/*
 * Plain list adapter that shows name, icon and withdrawn amount entries from VSBean items. setList
 * swaps in a new list and refreshes the view. getView reuses recycled rows through a ViewHolder
 * kept in the view tag, so findViewById runs once per inflated row.
 */
package com.evnerex.android.qmshua.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.busi.view.VSBean;

import java.util.ArrayList;
import java.util.List;

public class WithdrawVSAdapter extends android.widget.BaseAdapter {
    private List<VSBean> list = new ArrayList<>();

    public void setList(List<VSBean> list) {
        // The given list is kept by reference, not copied, and must not be null because getCount
        // reads its size.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public VSBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_item_withdraw_vs, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VSBean item = getItem(position);
        holder.img.setImageResource(item.imageIcon);
        holder.tvName.setText(item.name);
        // Both texts embed the same withdrawAmount value.
        holder.tvWithdrawAmount.setText("已提现" + item.withdrawAmount + "元");
        holder.tvMsg.setText("获得" + item.withdrawAmount + "元现金，微信打款已到账");
        return convertView;
    }


    private static class ViewHolder {

        private ImageView img;
        private TextView tvName;
        private TextView tvWithdrawAmount;
        private TextView tvMsg;

        public ViewHolder(View itemView) {

            img = itemView.findViewById(R.id.iv_user_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvWithdrawAmount = itemView.findViewById(R.id.tv_withdraw_amount);
            tvMsg = itemView.findViewById(R.id.tv_msg);
        }
    }

}
