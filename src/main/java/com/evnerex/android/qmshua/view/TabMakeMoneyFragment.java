/*
 * Runs the earning tab: a seven-column sign-in reward grid, a task list and the user's balance,
 * all loaded from XSBusiSdk each time the tab becomes visible after its views exist. Clicks come
 * back through the two adapter listener interfaces. A claimable sign-in calls getSignReward. A
 * claimable task first calls getTaskConfig, whose configId is then passed to getTaskReward. After
 * a successful claim the reward popup is shown and the balance plus the affected list are
 * reloaded, with every SDK callback moved onto the UI thread before views are touched.
 */
package com.evnerex.android.qmshua.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.ShuaMiMainActivity;
import com.evnerex.android.qmshua.adapter.SignListAdapter;
import com.evnerex.android.qmshua.adapter.TaskAdapter;
import com.evnerex.android.qmshua.busi.view.RewardPopup3;
import com.evnerex.android.qmshua.utils.SilentClicker;
import com.evnerex.android.qmshua.utils.statusbar.StatusBarUtil;

public class TabMakeMoneyFragment extends BaseFragment implements SignListAdapter.OnSignItemClickListener, TaskAdapter.OnItemClickListener {

    private TextView tvAmountInfo;
    private SignListAdapter signAdapter;
    private TaskAdapter taskAdapter;
    private ImageView ivGold;
    private TextView tvSignDay;

    @Override
    protected void initView() {
        super.initView();
        ivGold = findViewById(R.id.iv_gold);
        tvAmountInfo = findViewById(R.id.tv_amount_info);
        RecyclerView rvSign = findViewById(R.id.rv_sign);
        // Seven columns match the seven-day cycle shown in the sign label, and horizontal
        // scrolling is turned off so the grid stays fixed.
        rvSign.setLayoutManager(new GridLayoutManager(getActivity(), 7) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        rvSign.setAdapter(signAdapter = new SignListAdapter(getActivity(), R.layout.hs_item_sign));
        signAdapter.setOnSignItemClickListener(this);
        RecyclerView rvTask = findViewById(R.id.rv_task);
        rvTask.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskAdapter = new TaskAdapter(getActivity(), R.layout.hs_item_task);
        taskAdapter.setOnItemClickListener(this);
        rvTask.setAdapter(taskAdapter);
        // The cast assumes the host activity is ShuaMiMainActivity; any other host would throw
        // ClassCastException on click.
        SilentClicker.setView(findViewById(R.id.iv_to_withdraw), view -> ((ShuaMiMainActivity) getActivity()).switchToWithdraw());
        tvSignDay = findViewById(R.id.tv_sign_day);
        if (getActivity() != null) {
            StatusBarUtil.setPaddingSmart(getActivity(), findViewById(R.id.barView));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null tvAmountInfo shows that initView has bound the views, because the visibility
        // hint can arrive before they exist.
        if (isVisibleToUser && tvAmountInfo != null) {
            checkAmountInfo();
            initSignView();
            initTaskView();
        }
    }

    private void initSignView() {
        XSBusiSdk.getSignData(bean -> {
            runOnUiThread(() -> {
                if (bean == null || bean.rewardConfList == null) {
                    return;
                }
                signAdapter.setData(bean.rewardConfList);
                // Any count of seven or more shows 7/7. Otherwise the count itself is shown, so
                // allDays 3 gives 3/7. A count of 0 with isTodaySign true also takes the first
                // branch and shows 7/7.
                if (bean.allDays >= 7 || (bean.allDays % 7 == 0 && bean.isTodaySign)) {
                    tvSignDay.setText("已签7/7天");
                } else {
                    tvSignDay.setText("已签" + bean.allDays % 7 + "/7天");
                }
            });
        });
    }

    private void initTaskView() {
        taskAdapter.setData(XSBusiSdk.getTaskList());
    }

    @Override
    public void onSignItemClick(int position, int status) {
        // Status 0 means not yet reachable: position 2 toasts that 3 days of sign-in are needed.
        // Status 1 means claimable, and any other value is treated as already claimed.
        if (status == 0) {
            showToast("累计签到" + (position + 1) + "天可领奖～");
        } else if (status == 1) {
            getSignReward();
        } else {
            showToast("已领奖～");
        }
    }

    @Override
    public void onItemClickListener(int taskId, int progress, boolean canGetReward) {
        // When the reward can't be claimed yet, the user is sent to the drama home tab, and taskId
        // and progress are used only on the claim path.
        if (!canGetReward) {
            ((ShuaMiMainActivity) getActivity()).switchToDramaHome();
            return;
        }
        getTaskConfig(taskId, progress);
    }

    /**
     * 签到领奖
     */
    private void getSignReward() {
        XSBusiSdk.getSignReward(result -> {
            // The callback is dropped while the fragment is finishing or detached, before any UI
            // work is posted.
            if (isFinishing() || isDetached()) {
                return;
            }
            runOnUiThread(() -> {
                // Success requires a non-null result whose code equals "0"; every other outcome
                // shows the retry toast.
                if (result == null || !result.code.equals("0")) {
                    showToast("签到失败，请稍后重试");
                } else {
                    RewardPopup3.showRewardPopup(getActivity(), result.amount, ivGold, false);
                    // The balance and the sign grid are reloaded so the claimed day shows its new
                    // status.
                    checkAmountInfo();
                    initSignView();
                }
            });
        });
    }

    private void getTaskConfig(int taskId, int currentProgress) {
        // Claiming a task takes two calls: this one resolves the task and progress to a config,
        // and its configId feeds getTaskReward.
        XSBusiSdk.getTaskConfig(taskId, currentProgress, result -> {
            runOnUiThread(() -> {
                if (result == null || !result.code.equals("0")) {
                    showToast("领取任务奖励失败，请稍后重试");
                } else {
                    getTaskReward(result.config.configId);
                }
            });
        });
    }

    /**
     * 获取任务奖励
     *
     * @param configID 任务ID
     */
    private void getTaskReward(String configID) {
        XSBusiSdk.getRedPacketReward(configID, false, result -> {
            runOnUiThread(() -> {
                if (result == null || !result.code.equals("0")) {
                    showToast("领取任务奖励失败，请稍后重试");
                } else {
                    // The amount goes through Utils.getStringValueForDouble before display, unlike
                    // the sign reward, which passes result.amount unchanged.
                    RewardPopup3.showRewardPopup(getActivity(), Utils.getStringValueForDouble(result.amount), ivGold, false);
                    checkAmountInfo();
                    initTaskView();
                }
            });
        });
    }

    private void checkAmountInfo() {
        // A null context means the fragment is not attached, so the balance text is left as it is.
        if (getContext() == null) {
            return;
        }
        tvAmountInfo.setText(XSBusiSdk.getUserAmount() + "元");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hs_fragment_make_money;
    }
}
