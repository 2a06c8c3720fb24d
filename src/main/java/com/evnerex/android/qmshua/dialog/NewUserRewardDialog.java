/*
 * Dialog for a new user's reward: its single button pulses and closes the dialog. No callback is
 * reported.
 */
package com.evnerex.android.qmshua.dialog;

import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class NewUserRewardDialog extends BaseDialogFragment {


    public static NewUserRewardDialog newInstance() {
        return new NewUserRewardDialog();
    }

    @Override
    public void convertView(ViewHolder viewHolder, BaseDialogFragment baseDialogFragment) {
        startScaleAnim(viewHolder.getView(R.id.iv_get_reward));
        // Tapping only dismisses; any reward granting has to happen outside this class.
        ScaleClicker.setView(viewHolder.getView(R.id.iv_get_reward), v -> dismissAllowingStateLoss());
    }

    @Override
    public int intLayoutId() {
        return R.layout.wp_dialog_new_user;
    }
}
