/*
 * Dialog with one animated button that closes it. Once its view is built, it records in DataCenter
 * that it has been shown, and the static hasShow lets callers check that flag first.
 */
package com.evnerex.android.qmshua.dialog;

import com.valrera.android.xsbusi.database.DataCenter;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class UnlockTipDialog extends BaseDialogFragment {


    /**
     * Flag key; the value 1 means shown.
     */
    private final static String KEY_UNLOCK_REWARD_100 = "KEY_UNLOCK_REWARD_100";

    public static UnlockTipDialog getInstance() {
        return new UnlockTipDialog();
    }

    @Override
    public void convertView(ViewHolder viewHolder, BaseDialogFragment baseDialogFragment) {

        ScaleClicker.setView(viewHolder.getView(R.id.iv_drama), v -> dismissAllowingStateLoss());

        // Marks the tip as shown as soon as the view is built, even if the user never taps.
        onShow();

        startScaleAnim(viewHolder.getView(R.id.iv_drama));
    }

    public static void onShow() {
        DataCenter.putInt(KEY_UNLOCK_REWARD_100, 1);
    }

    public static boolean hasShow() {
        // Falls back to 0 when nothing is stored, so a fresh install reports false.
        return DataCenter.getInt(KEY_UNLOCK_REWARD_100, 0) == 1;
    }

    @Override
    public int intLayoutId() {
        return R.layout.wp_dialog_unlock;
    }
}
