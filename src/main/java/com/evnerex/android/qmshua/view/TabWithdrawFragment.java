/*
 * Runs the withdrawal tab. When visible it loads a WithdrawConfigBean from XSBusiSdk, filters its
 * tiers into a three-column grid, and shows the avatar, level and balance. Selecting a tier, tier
 * 0 by default, sets itemAmount and amountPosition and rewrites the condition text. The withdraw
 * button checks WeChat binding, then runs local checks on the tier, balance, login days and level
 * before calling XSBusiSdk.withdraw. withdrawConfig and itemAmount are shared by these steps, so
 * onAmountItem and withdraw rely on getWithdrawConfig having succeeded first. A successful bind
 * retries the withdrawal and refreshes the user view after a delay.
 */
package com.evnerex.android.qmshua.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.WithdrawRecordActivity;
import com.evnerex.android.qmshua.adapter.NewWithdrawAdapter;
import com.evnerex.android.qmshua.adapter.WithdrawVSAdapter;
import com.evnerex.android.qmshua.busi.view.VerticalScrollLayout;
import com.evnerex.android.qmshua.dialog.WithdrawTipDialog;
import com.evnerex.android.qmshua.dialog.WxLoginDialog;
import com.evnerex.android.qmshua.utils.GlideRoundTransform;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.utils.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class TabWithdrawFragment extends BaseFragment implements NewWithdrawAdapter.OnWithdrawAmountCallback {

    private Handler handler;
    private NewWithdrawAdapter withdrawAmountAdapter;
    private ImageView ivUserIcon;
    private TextView tvUserLevel;
    private TextView tvAmount;
    private TextView tvAmountCTitle;
    private TextView tvAmountCInfo;
    private TextView tvWithdrawInfo;
    /**
     * The selected tier. It stays null until a config with at least one visible tier has loaded.
     */
    private WithdrawItemV3 itemAmount;
    private WithdrawConfigBean withdrawConfig;
    /**
     * This is an index into the filtered list shown by the adapter, not into withdrawConfigs.
     */
    private int amountPosition;

    @Override
    protected void initView() {
        super.initView();
        if (getActivity() != null) {
            StatusBarUtil.setPaddingSmart(getActivity(), findViewById(R.id.barView));
        }
        ScaleClicker.setView(findViewById(R.id.tv_withdraw_record), view -> {
            startActivity(new Intent(getActivity(), WithdrawRecordActivity.class));
        });
        tvUserLevel = findViewById(R.id.tv_user_level);
        tvAmount = findViewById(R.id.tv_amount);
        ivUserIcon = findViewById(R.id.iv_user_icon);
        RecyclerView rvAmountList = findViewById(R.id.rv_amount_list);
        // Three columns, with vertical scrolling turned off so the grid does not scroll on its
        // own.
        rvAmountList.setLayoutManager(new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvAmountList.setAdapter(withdrawAmountAdapter = new NewWithdrawAdapter(getContext(), R.layout.wp_item_withdraw));
        withdrawAmountAdapter.setOnWithdrawAmountCallback(this);
        tvAmountCTitle = findViewById(R.id.tv_amount_condition_title);
        tvAmountCInfo = findViewById(R.id.tv_amount_condition_info);
        tvWithdrawInfo = findViewById(R.id.tv_withdraw_info);
        ScaleClicker.setView(findViewById(R.id.iv_withdraw), view -> {
            // An unbound user gets the login dialog instead; its success callback calls withdraw
            // again.
            if (!XSBusiSdk.isWXBind()) {
                showWxLoginDialog();
                return;
            }
            withdraw();
        });
        VerticalScrollLayout vsView = findViewById(R.id.vs_view);
        WithdrawVSAdapter adapter = new WithdrawVSAdapter();
        vsView.setAdapter(adapter);
        // The scroll adapter is filled from the layout's own getVsList.
        adapter.setList(vsView.getVsList());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Config and user info are refreshed every time the tab is shown, so tier residues and the
        // balance stay current.
        if (isVisibleToUser) {
            getWithdrawConfig();
            initUserView();
        }
    }

    /**
     * 选择提现金额item
     *
     * @param position 选择item的位置
     */
    @Override
    public void onAmountItem(int position) {
        // The filter is rebuilt here exactly as in initListData so that position maps to the same
        // tier. Type 1 tiers with residue at or below 0 are dropped: for [type 1 residue 0, type
        // 0, type 1 residue 2], position 0 selects the type 0 tier.
        List<WithdrawItemV3> list = new ArrayList<>();
        for (int i = 0; i < withdrawConfig.withdrawConfigs.size(); i++) {
            if (withdrawConfig.withdrawConfigs.get(i).type != 1 || withdrawConfig.withdrawConfigs.get(i).residue > 0) {
                list.add(withdrawConfig.withdrawConfigs.get(i));
            }
        }
        // This requires withdrawConfig to be loaded and position to be inside the filtered list.
        itemAmount = list.get(position);
        amountPosition = position;
        updateConditions();
    }

    /**
     * 获取用户的提现配置，包括各种余额档位配置。
     */
    private void getWithdrawConfig() {
        XSBusiSdk.getWithdrawConfig(result -> {
            runOnUiThread(() -> {
                if (result != null) {
                    // The config is stored before initListData and onAmountItem read it.
                    withdrawConfig = result;
                    initListData();
                    updateWithdrawInfo(result);
                } else {
                    showToast("获取提现配置失败");
                }
            });
        });
    }

    /**
     * 初始化金额列表，跳过已用完次数的一次性档位
     */
    private void initListData() {
        List<WithdrawItemV3> list = new ArrayList<>();
        for (int i = 0; i < withdrawConfig.withdrawConfigs.size(); i++) {
            if (withdrawConfig.withdrawConfigs.get(i).type != 1 || withdrawConfig.withdrawConfigs.get(i).residue > 0) {
                list.add(withdrawConfig.withdrawConfigs.get(i));
            }
        }
        withdrawAmountAdapter.setData(list);
        // Selects the first tier by default. If every tier is filtered out, none is selected.
        if (list.isEmpty()) {
            itemAmount = null;
            return;
        }
        onAmountItem(0);
        updateConditions();
    }

    /**
     * 更新余额达标条件
     */
    private void updateConditions() {
        withdrawAmountAdapter.setCurrentPosition(amountPosition);
        withdrawAmountAdapter.notifyDataSetChanged();
        tvAmountCTitle.setText(itemAmount.balance + "元提现说明：");
        tvAmountCInfo.setText("【提现条件】：" + itemAmount.tipBar1);
        // Progress lines are added only when the balance covers the tier, and only the first unmet
        // condition is shown. For example, with tier "0.3", balance "0.5" and daysLogin 2 against
        // totalDdays 3, the login days and today's red-packet count are appended.
        if (Utils.getFloatValue(itemAmount.balance) <= Utils.getFloatValue(XSBusiSdk.getUserAmount()) && withdrawConfig != null) {
            if (itemAmount.daysLogin < itemAmount.totalDdays) {
                tvAmountCInfo.append("\n【已累计登录天数】：" + itemAmount.daysLogin + "天");
                tvAmountCInfo.append("\n【今日领取红包数】：" + XSBusiSdk.getDailySUCCount() + "个");
            } else if (withdrawConfig.level < itemAmount.totalLevel) {
                tvAmountCInfo.append("\n【当前等级】：" + withdrawConfig.level + "级");
            }
        }
    }

    private void updateWithdrawInfo(WithdrawConfigBean config) {
        // A null or empty tip list leaves the previous text in place.
        if (config.tipBarList == null || config.tipBarList.length <= 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String info : config.tipBarList) {
            sb.append(info);
            sb.append("\n");
        }
        // At least one element was appended, so there is always a trailing newline to remove.
        sb.deleteCharAt(sb.length() - 1);
        tvWithdrawInfo.setText(sb.toString());
    }

    /**
     * 提现
     */
    private void withdraw() {
        // The checks run in order, and the first failing one shows its toast and stops the
        // withdrawal.
        if (itemAmount == null) {
            showToast("请选择您要提现的额度");
            return;
        }
        if (withdrawConfig == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }
        if (itemAmount.type == 1 && itemAmount.residue <= 0) {
            showToast("已经提现过了");
            return;
        }
        // Both amounts are compared as floats through Utils.getFloatValue.
        if (Utils.getFloatValue(itemAmount.balance) > Utils.getFloatValue(XSBusiSdk.getUserAmount())) {
            showToast("账户余额不足，观看视频领取红包可获得更多现金奖励");
            return;
        }
        if (itemAmount.daysLogin < itemAmount.totalDdays) {
            showToast("提现须满足登录天数条件");
            return;
        }
        if (withdrawConfig != null && withdrawConfig.level < itemAmount.totalLevel) {
            showToast("提现须满足用户等级条件");
            return;
        }
        showLoading();
        XSBusiSdk.withdraw(getActivity(), itemAmount.id, result -> {
            // The loading indicator is hidden before the finishing check, so it is dismissed even
            // when the screen is closing.
            hideLoading();
            if (isFinishing()) {
                return;
            }
            runOnUiThread(() -> {
                // The balance is refreshed whatever the result, since the SDK may have changed it.
                tvAmount.setText(XSBusiSdk.getUserAmount() + "元");
                // Code "0" opens the success dialog and code "100025" opens the audit dialog. Any
                // other code shows the server's msg.
                if (result.code.equals("0")) {
                    WithdrawTipDialog.newInstance().onWithdrawSuccess(itemAmount.balance).show(getChildFragmentManager());
                } else if (result.code.equals("100025")) {
                    WithdrawTipDialog.newInstance().onWithdrawAudit(itemAmount.balance).show(getChildFragmentManager());
                } else {
                    showToast(result.msg);
                }
                // When the result asks for a refresh, the config is reloaded so used-up one-time
                // tiers drop out of the grid.
                if (result.refresh) {
                    getWithdrawConfig();
                }
            });
        });
    }

    /**
     * 展示用户信息
     */
    private void initUserView() {
        // The guard covers the visibility hint or the delayed handler arriving before the views
        // exist or after detach.
        if (getContext() == null || tvUserLevel == null) {
            return;
        }
        RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(getContext(), 180, "#ffffff", 1));
        Glide.with(this).load(XSBusiSdk.getUserIcon()).placeholder(ivUserIcon.getDrawable()).error(R.mipmap.hs_ic_icon_circle).apply(options).into(ivUserIcon);
        tvUserLevel.setText("lv." + XSBusiSdk.getUserLevel());
        tvAmount.setText(XSBusiSdk.getUserAmount() + "元");
    }

    /**
     * 显示微信登录和绑定操作PopUp
     */
    private void showWxLoginDialog() {
        WxLoginDialog.newInstance().setOnWxBindSuccessCallback(() -> {
            withdraw();
            wxBindSuccessInitUserIcon();
        }).show(getChildFragmentManager());
    }

    /**
     * 微信绑定成功后，延迟刷新用户信息
     */
    private void wxBindSuccessInitUserIcon() {
        // Each bind creates a new handler. onDestroyView clears callbacks only on the most recent
        // one.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::initUserView, 1200);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending delayed initUserView calls are removed so they don't run against a destroyed
        // view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_fragment_withdraw;
    }
}
