/*
 * Shows the lock layout alone; convertView wires no buttons, so the dialog itself adds no way to
 * close it.
 */
package com.evnerex.android.qmshua.dialog;

import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class LockDialog extends BaseDialogFragment {


    public static LockDialog newInstance() {
        return new LockDialog();
    }

    @Override
    public void convertView(ViewHolder viewHolder, BaseDialogFragment baseDialogFragment) {

    }

    @Override
    public int intLayoutId() {
        return R.layout.hs_ic_lock;
    }
}
