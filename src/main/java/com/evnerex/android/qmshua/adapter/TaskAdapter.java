/*
 * Binds each task row: title, reward with a unit suffix, a progress bar with a current/total
 * label, and a status icon chosen by whether the task is finished. The icon is the only click
 * target, and its handler reports the task id, current progress and a done flag to a single
 * listener.
 */
package com.evnerex.android.qmshua.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valrera.android.xsbusi.module.TaskBean;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.utils.SilentClicker;

public class TaskAdapter extends BaseAdapter<TaskBean> {
    private final Context context;

    public TaskAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    protected void bindData(BaseViewHolder vh, final TaskBean item, int position) {
        vh.getTextView(R.id.tv_title).setText(item.getTaskName());
        // The reward double is formatted by Utils before the unit suffix is appended.
        vh.getTextView(R.id.tv_reward).setText(Utils.getStringValueForDouble(item.getTaskReward()) + "元");
        ProgressBar progressBar = (ProgressBar) vh.getView(R.id.pb_task);
        // Max is set before progress so that a progress above the old max isn't clamped to it.
        progressBar.setMax(item.getTotalProgress());
        progressBar.setProgress(item.getCurretnProgress());
        vh.getTextView(R.id.tv_progress_task).setText(item.getCurretnProgress() + "/" + item.getTotalProgress());

        ImageView imageView = vh.getImageView(R.id.iv_status);
        // Progress equal to or past the total counts as finished, for example 5/5 or 6/5.
        if (item.getCurretnProgress() >= item.getTotalProgress()) {
            imageView.setImageResource(R.mipmap.hs_ic_task_status1);
        } else {
            imageView.setImageResource(R.mipmap.hs_ic_task_status4);
        }

        // Both branches send the same callback; only the click helper that wraps it differs with
        // the done state.
        if (item.getCurretnProgress() >= item.getTotalProgress()) {
            ScaleClicker.setView(imageView, v -> {
                if (listener != null) {
                    // The done flag is computed again at click time from the bound item.
                    listener.onItemClickListener(item.getTaskId(), item.getCurretnProgress(), item.getCurretnProgress() >= item.getTotalProgress());
                }
            });
        } else {
            SilentClicker.setView(imageView, v -> {
                if (listener != null) {
                    listener.onItemClickListener(item.getTaskId(), item.getCurretnProgress(), item.getCurretnProgress() >= item.getTotalProgress());
                }
            });
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClickListener(int taskId, int progress, boolean done);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
