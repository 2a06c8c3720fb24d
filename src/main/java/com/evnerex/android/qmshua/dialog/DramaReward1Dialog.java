/*
 * Reward dialog with two buttons, double and direct; each one notifies the optional handler and
 * then dismisses. Only the double button gets the scale animation.
 */
package com.evnerex.android.qmshua.dialog;

import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class DramaReward1Dialog extends BaseDialogFragment {


    private ActionHandler mActionHandler;

    /**
     * Creates a new dialog on each call; nothing is cached.
     */
    public static DramaReward1Dialog getInstance() {
        return new DramaReward1Dialog();
    }

    /**
     * Returns this for chaining; with no handler set, either button only closes the dialog.
     */
    public DramaReward1Dialog setActionHandler(ActionHandler actionHandler) {
        this.mActionHandler = actionHandler;
        return this;
    }

    @Override
    public void convertView(ViewHolder viewHolder, BaseDialogFragment baseDialogFragment) {
        ScaleClicker.setView(viewHolder.getView(R.id.iv_double_reward), v -> {
            if (mActionHandler != null) {
                mActionHandler.onDoubleGet();
            }
            // Allows dismissal even after the host's state has been saved, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        });

        ScaleClicker.setView(viewHolder.getView(R.id.iv_direct_reward), v -> {
            if (mActionHandler != null) {
                mActionHandler.onDirectGet();
            }
            dismissAllowingStateLoss();
        });

        // Draws attention to the double option only; the direct button stays still.
        startScaleAnim(viewHolder.getView(R.id.iv_double_reward));
    }

    @Override
    public int intLayoutId() {
        return R.layout.wp_dialog_drama_reward1;
    }

    public interface ActionHandler {
        //双倍领取
        void onDoubleGet();

        //直接领取
        void onDirectGet();
    }
}
