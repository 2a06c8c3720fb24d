/*
 * Shows the dialog offered when a drama episode is locked, naming the locked episode and the
 * unlock limit. It reports the choice to an ActionHandler supplied by the caller. Both setDrama
 * and setActionHandler must be called before the view is built. A "unlock_show" event is sent each
 * time the dialog starts.
 */
package com.evnerex.android.qmshua.busi.fragment;

import android.widget.TextView;

import com.bytedance.sdk.dp.DPDrama;
import com.valrera.android.xsbusi.XSSdk;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.dputils.DramaHelper;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class DramaUnLockFragment extends BaseDialogFragment {

    public static DramaUnLockFragment getInstance() {
        return new DramaUnLockFragment();
    }

    /**
     * May stay null; both buttons check it, so the dialog still closes without a handler.
     */
    private ActionHandler mActionHandler;
    private DPDrama mDrama;

    public DramaUnLockFragment setDrama(DPDrama drama) {
        this.mDrama = drama;
        return this;
    }

    public DramaUnLockFragment setActionHandler(ActionHandler actionHandler) {
        this.mActionHandler = actionHandler;
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.fragment_drama_unlock_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent from onStart, so it fires again each time the dialog comes back to the foreground,
        // not only on first display.
        XSSdk.onEvent("unlock_show");
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialogFragment) {
        // Closing dismisses first and then tells the handler.
        ScaleClicker.setView(holder.getView(R.id.unlockClose), v-> {
            dismissAllowingStateLoss();

            if (mActionHandler != null) {
                mActionHandler.onClose();
            }
        });

        TextView dramaInfo = holder.getView(R.id.dramaInfo);
        // Builds text such as "第3集" from the index DramaHelper gives for this drama's id; mDrama
        // must already be set here.
        dramaInfo.setText("第" + DramaHelper.getLockedDramaIndex(mDrama.id) + "集");

        TextView unlockInfo = holder.getView(R.id.unlockInfo);
        unlockInfo.setText(""+ DramaHelper.getUnLockLimit());

        // Unlock notifies the handler before dismissing, the reverse of the close order, so the
        // handler runs while the dialog is still attached.
        ScaleClicker.setView(holder.getView(R.id.unlockBtn), v-> {
            if (mActionHandler != null) {
                mActionHandler.onUnLock();
            }
            dismissAllowingStateLoss();
        });

        startScaleAnim(holder.getView(R.id.unlockBtn));
    }

    /**
     * Callback for the two buttons; each click calls exactly one method.
     */
    public interface ActionHandler {
        void onUnLock();

        void onClose();
    }

}
