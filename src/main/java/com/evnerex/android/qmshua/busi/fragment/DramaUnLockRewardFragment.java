/*
 * Shows a dialog with the reward value set through setRewardValue and one button that dismisses
 * it; the value must be set before the view is built.
 */
package com.evnerex.android.qmshua.busi.fragment;

import android.widget.TextView;

import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class DramaUnLockRewardFragment extends BaseDialogFragment {
    public static DramaUnLockRewardFragment getInstance() {
        return new DramaUnLockRewardFragment();
    }

    private String rewardValue;
    public DramaUnLockRewardFragment setRewardValue(String value) {
        rewardValue = value;
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.fragment_drama_unlock_reward_layout;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialogFragment) {
        TextView unlockRewardValue = holder.getView(R.id.unlockRewardValue);
        // If setRewardValue was never called, the concatenation shows the text "null".
        unlockRewardValue.setText("" + rewardValue);
        ScaleClicker.setView(holder.getView(R.id.unlockRewardBtn),v->dismissAllowingStateLoss());

        startScaleAnim(holder.getView(R.id.unlockRewardBtn));
    }
}
