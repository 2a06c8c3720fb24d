/*
 * Sign-in dialog listing the rewards of a SignInBean in a four-column grid that does not scroll.
 * The close button reports onClose, and the sign button reports onSignReward only when today is
 * not yet signed; both then dismiss. The bean has to be supplied through setSignData before the
 * view is built.
 */
package com.evnerex.android.qmshua.dialog;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valrera.android.xsbusi.module.SignInBean;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.adapter.SignDialogAdapter;
import com.evnerex.android.qmshua.utils.MusicClicker;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class SignDialog extends BaseDialogFragment {

    private SignDialogAdapter signWpAdapter;

    private ActionHandler mActionHandler;
    private SignInBean signInBean;

    public static SignDialog newInstance() {
        return new SignDialog();
    }

    public SignDialog setActionHandler(ActionHandler actionHandler) {
        this.mActionHandler = actionHandler;
        return this;
    }

    /**
     * convertView reads this bean's rewardConfList and isTodaySign, so a missing bean throws a
     * NullPointerException.
     */
    public SignDialog setSignData(SignInBean signInBean) {
        this.signInBean = signInBean;
        return this;
    }

    @Override
    public void convertView(ViewHolder viewHolder, BaseDialogFragment baseDialogFragment) {

        // Reports onClose before dismissing, so the handler runs while the dialog is still
        // showing.
        MusicClicker.setView(viewHolder.getView(R.id.iv_close), v -> {
            if (mActionHandler != null) {
                mActionHandler.onClose();
            }

            dismissAllowingStateLoss();
        });

        RecyclerView recyclerView = viewHolder.getView(R.id.rv_sign);
        // Vertical scrolling is off, so every item is laid out in place; seven rewards fill two
        // rows, four and three.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        ScaleClicker.setView(viewHolder.getView(R.id.iv_sign), v -> {
            // When today is already signed, the tap just closes the dialog without reporting a
            // reward.
            if (!signInBean.isTodaySign) {
                if (mActionHandler != null) {
                    mActionHandler.onSignReward();
                }
            }
            dismissAllowingStateLoss();
        });
        // A new adapter is made each time the view is built, so it always reflects the current
        // bean.
        signWpAdapter = new SignDialogAdapter(getContext(), R.layout.wp_item_sign);
        recyclerView.setAdapter(signWpAdapter);

        signWpAdapter.setData(signInBean.rewardConfList);

        startScaleAnim(viewHolder.getView(R.id.iv_sign));
    }

    /**
     * Only calls the parent; it adds no behavior.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public int intLayoutId() {
        return R.layout.wp_dialog_sign;
    }

    public interface ActionHandler {
        //领取奖励
        void onSignReward();

        void onClose();
    }
}
