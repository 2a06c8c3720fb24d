/*
 * Shows the user's withdrawal records in a vertical list, fetched once from XSBusiSdk when data is
 * loaded, or an empty-state view when there are none.
 */
package com.evnerex.android.qmshua;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.valrera.android.xsbusi.XSBusiSdk;
import com.evnerex.android.qmshua.adapter.WithdrawRecordAdapter;
import com.evnerex.android.qmshua.utils.statusbar.StatusBarUtil;

public class WithdrawRecordActivity extends BaseActivity {

    private WithdrawRecordAdapter withdrawRecordAdapter;
    private LinearLayout llEmpty;

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.barView));

        RecyclerView rvRecord = findViewById(R.id.rv_record);
        rvRecord.setLayoutManager(new LinearLayoutManager(this));
        withdrawRecordAdapter = new WithdrawRecordAdapter(this, R.layout.hs_item_withdraw_record);
        rvRecord.setAdapter(withdrawRecordAdapter);
        llEmpty = findViewById(R.id.ll_empty);
    }

    @Override
    protected void initData() {
        // The callback is dropped if the activity is finishing or destroyed, so a closed screen's
        // views are never touched. runOnUiThread keeps the adapter and view updates on the main
        // thread.
        XSBusiSdk.getWithdrawRecord(0, list -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            runOnUiThread(() -> {
                // Records are shown only for code "0" with a non-empty list; any other code, or
                // null or empty data, reveals llEmpty instead.
                if (list.code.equals("0") && list.data != null && list.data.size() > 0) {
                    withdrawRecordAdapter.setData(list.data);
                } else {
                    llEmpty.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.hs_activity_withdraw_record;
    }

}
