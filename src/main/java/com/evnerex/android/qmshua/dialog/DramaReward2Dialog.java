/*
 * Shows a reward amount with the 元 suffix and one animated button that only closes the dialog.
 */
package com.evnerex.android.qmshua.dialog;

import android.widget.TextView;

import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class DramaReward2Dialog extends BaseDialogFragment {


    private String mRewardValue;

    public static DramaReward2Dialog getInstance() {
        return new DramaReward2Dialog();
    }

    /**
     * Must be called before the view is built; a null value is shown as the text "null元".
     */
    public DramaReward2Dialog setRewardValue(String rewardValue) {
        this.mRewardValue = rewardValue;
        return this;
    }

    @Override
    public void convertView(ViewHolder viewHolder, BaseDialogFragment baseDialogFragment) {

        ((TextView) viewHolder.getView(R.id.tv_drama_reward_value)).setText(mRewardValue + "元");

        ScaleClicker.setView(viewHolder.getView(R.id.iv_get_reward), v -> dismissAllowingStateLoss());

        startScaleAnim(viewHolder.getView(R.id.iv_get_reward));
    }

    @Override
    public int intLayoutId() {
        return R.layout.wp_dialog_drama_reward2;
    }
}
