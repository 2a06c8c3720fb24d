/*
 * Builds a home tab that shows a grid of dramas loaded page by page from the drama SDK, a carousel
 * of the first page, a strip of watch history and a banner to resume the last drama, and then runs
 * a chain of reward, sign-in and recommendation prompts. initView finds the views, starts the
 * page-0 load, shows the resume banner and then starts the prompt chain. Both pull-to-refresh and
 * scrolling near the bottom go through loadDramaList, which is guarded by dramaLoading and
 * mPageIndex. Loaded pages are appended into rows of three using mRowIndex, mLineIndex and
 * lastRowContainer. firstPageDrama holds the latest page 0 for the recommendation prompt, and
 * waitForRecommendData defers that prompt until page 0 arrives.
 */
package com.evnerex.android.qmshua.view;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.DramaDetailActivity;
import com.evnerex.android.qmshua.DramaHistoryActivity;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.ShuaMiMainActivity;
import com.evnerex.android.qmshua.busi.fragment.DramaRecomFragment;
import com.evnerex.android.qmshua.busi.view.RewardPopup2;
import com.evnerex.android.qmshua.busi.view.RewardPopup3;
import com.evnerex.android.qmshua.busi.view.TopWithdraw;
import com.evnerex.android.qmshua.dialog.NewUserRewardDialog;
import com.evnerex.android.qmshua.dialog.SignDialog;
import com.evnerex.android.qmshua.dputils.DPManager;
import com.evnerex.android.qmshua.dputils.DramaHelper;
import com.evnerex.android.qmshua.utils.GlideRoundTransform;
import com.evnerex.android.qmshua.utils.MusicClicker;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.utils.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TabDramaHomeFragment extends BaseFragment {
    /**
     * Set when the recommendation prompt comes up before page 0 has loaded; the page-0 completion
     * handler then shows the prompt and clears the flag.
     */
    private volatile boolean waitForRecommendData;

    private TopWithdraw withdrawAmountView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llDramaHistoryContainer;
    private LinearLayout llDramaListContainer;
    private HotDramaViewPager hotDramaViewPager;
    private LinearLayout llHistorySpan;
    private HorizontalScrollView nsHistory;
    private TextView tvDramaMore;
    private LinearLayout lastRowContainer;
    /**
     * Limits the sign-in dialog to one showing per fragment instance, so closing it and re-running
     * checkUserTipShow moves on to the next prompt instead of reopening it.
     */
    private boolean hasSignShow;
    private View lastDramaSpan;
    private ImageView ivLastDramaCover;
    private TextView tvLastDramaTitle;
    private TextView tvLastDramaCur;
    private View lastDramaPlay;
    /**
     * Copy of the most recent page-0 result, replaced on every successful refresh;
     * showDramaRecommend picks its drama from this list.
     */
    private final List<DPDrama> firstPageDrama = new ArrayList<>();

    private static final int PAGE_ITEM_COUNT = 20;
    private static final int LINE_COUNT = 3;
    private static final int HISTORY_MAX_COUNT = 4;

    /**
     * Row and column of the last grid cell filled; both start at -1 so the first item lands at row
     * 0, column 0.
     */
    private int mRowIndex = -1;
    private int mLineIndex = -1;
    /**
     * Last page index that returned data. The field is written in SDK callbacks and read from
     * scroll and refresh handlers, so volatile makes each write visible across threads.
     */
    volatile int mPageIndex;
    /**
     * True while a request is in flight; loadDramaList uses it to reject overlapping refresh and
     * load-more requests.
     */
    volatile boolean dramaLoading;

    /**
     * Every callback is an empty default, so each caller overrides only the events it handles. The
     * overrides here move view work onto the UI queue with a view's post.
     */
    public static abstract class DramaLoadListener {
        public void onDramaStartLoad() {

        }

        public void onDramaLoadError(int errorCode, String errorMsg) {

        }

        public void onDramaLoadComplete(int page, List<? extends DPDrama> dramas) {

        }

        public void onDramaNoMore() {

        }

        public void dramaOnLoading() {

        }

        public void dramaHasLoaded() {

        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_dramahome_layout;
    }

    /**
     * Order matters: the views must be bound before the load listeners and the banner use them,
     * and the prompt chain starts last.
     */
    @Override
    protected void initView() {
        super.initView();
        initDramaHomeView();
        refreshDramaData();
        showLastDramaView();
        checkUserTipShow();
    }

    /**
     * Shows at most one prompt per call, in priority order: the new-user reward, then today's
     * sign-in (once per instance), then the once-a-day drama recommendation. Each dialog path
     * calls this method again when it finishes, so the prompts come up one after another.
     */
    final void checkUserTipShow() {
        if (XSBusiSdk.hasNewUserReward()) {
            showNewUserReward();
        } else if (!hasSignShow && !XSBusiSdk.hasSignToday()) {
            showSignReward();
        } else if (!DramaRecomFragment.hasShowToday()) {
            showDramaRecommend();
        }
    }

    /**
     * Shows the new-user dialog only when the red-packet config returns code "0". When the dialog
     * is dismissed, the reward is claimed with that config's id. On failure a toast shows the
     * server message, or a fixed text when the result is null.
     */
    private void showNewUserReward() {
        XSBusiSdk.getRedPacketConfig(result -> postRun(() -> {
            if (result == null) {
                return;
            }
            if (!"0".equals(result.code)) {
                return;
            }
            NewUserRewardDialog.newInstance()
                    .setDismissListener(() -> XSBusiSdk.getRedPacketReward(result.config.configId, false, rewardResult -> postRun(() -> {
                        if (rewardResult == null || !"0".equals(rewardResult.code)) {
                            showToast(rewardResult == null ? "红包正在路上" : rewardResult.msg);
                            return;
                        }
                        onGetNewUserReward(rewardResult);
                    }))).show(getChildFragmentManager());
        }));
    }

    /**
     * The flag is set before the async fetch, so a second checkUserTipShow while the fetch is
     * pending cannot queue another sign-in dialog.
     */
    private void showSignReward() {
        hasSignShow = true;
        XSBusiSdk.getSignData(signData -> runOnUiThread(() -> {
            if (signData == null) {
                return;
            }
            SignDialog.newInstance().setSignData(signData).setActionHandler(new SignDialog.ActionHandler() {
                @Override
                public void onSignReward() {
                    getSignReward();
                }

                @Override
                public void onClose() {
                    // Closing the dialog moves the chain on. Because hasSignShow is now set, the
                    // sign-in branch is skipped on this pass.
                    checkUserTipShow();
                }
            }).show(getChildFragmentManager());
        }));
    }

    /**
     * Claims the sign-in reward. The callback is dropped if the host is finishing or the fragment
     * is detached, because the popup needs getActivity and the withdraw widget.
     */
    final void getSignReward() {
        XSBusiSdk.getSignReward(result -> {
            if (!isFinishing() && !isDetached()) {
                runOnUiThread(() -> {
                    if (result != null && result.code.equals("0")) {
                        RewardPopup3.showRewardPopup(getActivity(),
                                result.amount,
                                withdrawAmountView.getGoldIconView(),
                                false);
                        withdrawAmountView.updateAmount();
                        // The 1.5 s delay lets the reward popup play before checkUserTipShow shows
                        // the next prompt.
                        withdrawAmountView.postDelayed(() -> checkUserTipShow(), 1500);
                    } else {
                        showToast("签到失败，请稍后重试");
                    }
                });
            }
        });
    }

    /**
     * With no page-0 data yet, this only sets the flag and returns; the refresh completion handler
     * calls it again.
     */
    private void showDramaRecommend() {
        if(firstPageDrama.isEmpty()) {
            waitForRecommendData = true;
            return;
        }
        // Looks for the server's recommended id in the first page. If the id is not there, a
        // random first-page drama is shown instead, so a prompt still appears whenever page 0 has
        // data.
        long recommendDramaId = XSBusiSdk.getRecommendDramaId();
        DPDrama drama = null;
        for(DPDrama item : firstPageDrama) {
            if(recommendDramaId == item.id) {
                drama = item;
                break;
            }
        }
        if(drama == null) {
            drama = firstPageDrama.get(new Random().nextInt(firstPageDrama.size()));
        }
        // Marks today's recommendation as shown before displaying it, which makes later
        // checkUserTipShow calls skip this branch.
        DramaRecomFragment.onShow();
        DramaRecomFragment.getInstance().setDrama(drama).show(getChildFragmentManager());
    }

    /**
     * Same follow-up as a successful sign-in: popup, balance refresh, then after 1.5 s the next
     * prompt in the chain.
     */
    private void onGetNewUserReward(RedPacketRewardResult result) {
        RewardPopup3.showRewardPopup(getActivity(),
                "" + result.amount,
                withdrawAmountView.getGoldIconView(),
                false);
        withdrawAmountView.updateAmount();
        withdrawAmountView.postDelayed(() -> checkUserTipShow(), 1500);
    }

    /**
     * Pull-to-refresh and first load both request page 0. On success the grid is rebuilt from
     * scratch, the carousel gets the same list, and firstPageDrama is replaced.
     */
    private void refreshDramaData() {
        loadDramaList(0, new DramaLoadListener() {
            @Override
            public void onDramaStartLoad() {
                super.onDramaStartLoad();
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onDramaLoadError(int errorCode, String errorMsg) {
                super.onDramaLoadError(errorCode, errorMsg);
                swipeRefreshLayout.post(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    SafeToast.show(getContext(), "剧集列表加载失败，下载刷新重试加载", Toast.LENGTH_SHORT);
                });
            }

            @Override
            public void onDramaLoadComplete(int page, List<? extends DPDrama> dramas) {
                super.onDramaLoadComplete(page, dramas);
                swipeRefreshLayout.post(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    updateDramaListView(page, dramas);
                    updateDramaViewPager(dramas);
                    // firstPageDrama is refilled before the pending recommendation is shown, so
                    // showDramaRecommend sees the new list and does not return early again.
                    firstPageDrama.clear();
                    firstPageDrama.addAll(dramas);
                    if(waitForRecommendData) {
                        showDramaRecommend();
                        waitForRecommendData = false;
                    }
                });
            }

            @Override
            public void onDramaNoMore() {
                super.onDramaNoMore();
                swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
            }

            @Override
            public void dramaOnLoading() {
                super.dramaOnLoading();
                // Another load is running, so this pull gets no data and its spinner stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Takes a 0-based page index and asks the factory for page + 1, so page 0 maps to SDK page 1
     * with 20 items. A call made while another load is running gets dramaOnLoading. A non-zero
     * page equal to mPageIndex gets dramaHasLoaded instead of a second request.
     */
    private void loadDramaList(int page, DramaLoadListener dramaLoadListener) {
        if(dramaLoading) {
            dramaLoadListener.dramaOnLoading();
            return;
        }
        if(page!=0 && page == mPageIndex) {
            dramaLoadListener.dramaHasLoaded();
            return;
        }
        dramaLoading = true;
        dramaLoadListener.onDramaStartLoad();
        DPManager.getInstance().getFactory(factory -> factory.requestAllDrama(page + 1, PAGE_ITEM_COUNT, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                dramaLoading = false;
                dramaLoadListener.onDramaLoadError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<? extends DPDrama> dramaList) {
                // The flag is cleared before the listener runs, so a listener may start another
                // load right away.
                dramaLoading = false;
                if(dramaList!=null && dramaList.size() > 0) {
                    // mPageIndex only moves forward on a non-empty page. After an empty or failed
                    // next page, the next scroll retries the same index; for example, with
                    // mPageIndex 2 it asks for page 3 again.
                    mPageIndex = page;
                    dramaLoadListener.onDramaLoadComplete(page, dramaList);
                } else {
                    dramaLoadListener.onDramaNoMore();
                }
            }
        }));
    }

    /**
     * Page 0 clears the grid and resets the row and column counters. Any other page continues
     * filling the last row, so 20 items per page leave row 6 with two cells and page 1 starts in
     * its third column.
     */
    private void updateDramaListView(int pageIndex, List<? extends DPDrama> dramaList) {
        if (pageIndex == 0) {
            llDramaListContainer.removeAllViews();
            mRowIndex = -1;
            mLineIndex = -1;
            lastRowContainer = null;
            tvDramaMore.setVisibility(View.INVISIBLE);
        }
        for(DPDrama drama : dramaList) {
            // Column cycles 0,1,2; each return to 0 opens a new horizontal row with a 10dp top
            // margin.
            mLineIndex = (mLineIndex + 1) % LINE_COUNT;
            if(mLineIndex==0) {
                lastRowContainer = new LinearLayout(getContext());
                lastRowContainer.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowLp.topMargin = Utils.dip2px(getContext(), 10);
                llDramaListContainer.addView(lastRowContainer, rowLp);
                mRowIndex = mRowIndex + 1;
            }
            // Each column gets a third of the screen width minus 24dp. For example, 1080px at
            // density 3 gives (1080 - 72) / 3 = 336px; the cover is then 336 - 15 = 321px wide and
            // 321 / 0.75 = 428px tall, a 3:4 shape.
            int dramaItemWidth = (getResources().getDisplayMetrics().widthPixels - Utils.dip2px(getContext(), 24)) / LINE_COUNT;
            LinearLayout dramaView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_drama, null);
            MusicClicker.setView(dramaView.findViewById(R.id.dramaView), view -> openDramaDetail(drama));
            ImageView dramaCover = dramaView.findViewById(R.id.dramaCover);
            LinearLayout.LayoutParams itemLp = (LinearLayout.LayoutParams) dramaCover.getLayoutParams();
            itemLp.width = dramaItemWidth - Utils.dip2px(getContext(), 5);
            itemLp.height = (int) (itemLp.width / 0.75f);
            RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(getContext(), 5, "#ffffff", 0));
            Glide.with(this).load(drama.coverImage).apply(options).into(dramaCover);
            ((TextView)dramaView.findViewById(R.id.dramaTitle)).setText(drama.title+"");
            ((TextView)dramaView.findViewById(R.id.dramaTotal)).setText(drama.total+"集全");
            LinearLayout.LayoutParams scaleLp = new LinearLayout.LayoutParams(dramaItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left, middle and right columns align their content to start, center and end, so the
            // three covers spread across the row.
            if(mLineIndex == 0) {
                dramaView.setGravity(Gravity.START);
            } else if(mLineIndex == 1) {
                dramaView.setGravity(Gravity.CENTER);
            } else if(mLineIndex == 2) {
                dramaView.setGravity(Gravity.END);
            }
            lastRowContainer.addView(dramaView, mLineIndex, scaleLp);
        }
        // The load-more tip appears only after more than four rows exist (row index 4 or above, so
        // at least 13 items). Page 0 clears it, so a short first page keeps it hidden.
        if(mRowIndex>3) {
            tvDramaMore.setVisibility(View.VISIBLE);
            tvDramaMore.setText("上拉加载更多");
        }
    }

    /**
     * Rebuilt on every resume or tab show. An empty history hides the section. Otherwise at most
     * four entries are added, with a 10dp gap before each one except the first.
     */
    private void updateDramaHistoryView() {
        List<DPDrama> historyList = DramaHelper.getHistoryList();
        if(historyList.isEmpty()) {
            llHistorySpan.setVisibility(View.GONE);
            return;
        }
        llHistorySpan.setVisibility(View.VISIBLE);
        llDramaHistoryContainer.removeAllViews();
        boolean isFirst = true;
        int historyIndex = 0;
        for(DPDrama drama : historyList) {
            View dramaView = LayoutInflater.from(getContext()).inflate(R.layout.item_drama_history, null);
            ImageView dramaCover = dramaView.findViewById(R.id.dramaCover);
            RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(getContext(), 5, "#ffffff", 0));
            Glide.with(this).load(drama.coverImage).apply(options).into(dramaCover);
            ((TextView)dramaView.findViewById(R.id.dramaTitle)).setText(drama.title+"");
            ((TextView)dramaView.findViewById(R.id.dramaTotal)).setText(drama.total+"集全");
            ((TextView)dramaView.findViewById(R.id.dramaCur)).setText("观看到第"+drama.current+"集");
            MusicClicker.setView(dramaView, view -> openDramaDetail(drama));
            LinearLayout.LayoutParams dramaLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(isFirst) {
                isFirst = false;
            } else {
                dramaLp.leftMargin = Utils.dip2px(getContext(), 10);
            }
            llDramaHistoryContainer.addView(dramaView, dramaLp);
            if(++historyIndex>=HISTORY_MAX_COUNT)
                break;
        }
        // Posted so the scroll runs after the new children are laid out, returning the strip to
        // its start.
        nsHistory.post(() -> nsHistory.fullScroll(HorizontalScrollView.FOCUS_LEFT));
    }

    private void initDramaHomeView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        llDramaListContainer = findViewById(R.id.dramaListContainer);
        llDramaHistoryContainer = findViewById(R.id.dramaHistoryContainer);
        llHistorySpan = findViewById(R.id.historySpan);
        nsHistory = findViewById(R.id.historyScrollView);
        withdrawAmountView = findViewById(R.id.withdrawWidget);
        withdrawAmountView.setSmartMargin(StatusBarUtil.getSmartMargin(getContext()));
        withdrawAmountView.setBubbleEnable(true);
        // The cast assumes the host activity is ShuaMiMainActivity.
        withdrawAmountView.setActionHandler(() -> ((ShuaMiMainActivity)getActivity()).switchToWithdraw());
        lastDramaSpan = findViewById(R.id.lastDramaSpan);
        ivLastDramaCover = findViewById(R.id.lastDramaCover);
        tvLastDramaTitle = findViewById(R.id.lastDramaTitle);
        tvLastDramaCur = findViewById(R.id.lastDramaCur);
        lastDramaPlay = findViewById(R.id.lastDramaPlay);
        ScaleClicker.setView(findViewById(R.id.lastDramaClose), view -> lastDramaSpan.setVisibility(View.GONE));
        swipeRefreshLayout.setOnRefreshListener(() -> refreshDramaData());
        tvDramaMore = findViewById(R.id.dramaMoreTip);
        hotDramaViewPager = findViewById(R.id.hotDrama);
        MusicClicker.setView(findViewById(R.id.moreHistory), view -> startActivity(new Intent(getContext(), DramaHistoryActivity.class)));
        SmartScrollView scrollView = findViewById(R.id.dramaScroll);
        // 实现SmartScrollView的SmartScrollChangeListener接口
        scrollView.setSmartScrollChangeListener(new SmartScrollView.SmartScrollChangeListener() {
            // Latches once the bottom zone is reached, so one downward scroll starts a single
            // load; it resets when the user scrolls up or leaves the zone.
            private boolean hasScrollBottom;

            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {

                // 向下滚动且接近底部时加载下一页
                if(top>oldTop && scrollView.getChildAt(0).getHeight() - top - scrollView.getHeight()
                        < tvDramaMore.getHeight() + Utils.dip2px(getContext(), 30)) {
                    if(!hasScrollBottom) {
                        hasScrollBottom = true;
                        // Requests the page after the last one loaded. Its dramaOnLoading and
                        // dramaHasLoaded callbacks stay as the empty defaults, so a rejected
                        // request changes nothing on screen.
                        loadDramaList(mPageIndex + 1, new DramaLoadListener() {
                            @Override
                            public void onDramaStartLoad() {
                                super.onDramaStartLoad();
                                tvDramaMore.setVisibility(View.VISIBLE);
                                tvDramaMore.post(() -> tvDramaMore.setText("正在加载..."));
                            }

                            @Override
                            public void onDramaNoMore() {
                                super.onDramaNoMore();
                                tvDramaMore.post(() -> tvDramaMore.setText("没有更多啦~"));
                            }

                            @Override
                            public void onDramaLoadError(int errorCode, String errorMsg) {
                                super.onDramaLoadError(errorCode, errorMsg);
                                tvDramaMore.post(() -> tvDramaMore.setText("加载失败，上拉重试"));
                            }

                            @Override
                            public void onDramaLoadComplete(int page, List<? extends DPDrama> dramas) {
                                super.onDramaLoadComplete(page, dramas);
                                scrollView.post(() -> updateDramaListView(page, dramas));
                            }

                        });
                    }
                } else {
                    hasScrollBottom = false;
                }
            }

            @Override
            public void onOverScrolled(int left, int top, boolean clampedX, boolean clampedY) {
            }
        });
    }

    /**
     * Treats the first history entry as the last drama watched. The episode text comes from
     * DramaHelper's stored play index, not from the entry's current field. Nothing is shown when
     * the history is empty.
     */
    private void showLastDramaView() {
        List<DPDrama> historyList = DramaHelper.getHistoryList();
        if(!historyList.isEmpty()) {
            DPDrama lastDrama = historyList.get(0);
            lastDramaSpan.setVisibility(View.VISIBLE);
            RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(getContext(), 5, "#ffffff", 0));
            Glide.with(this).load(lastDrama.coverImage).apply(options).into(ivLastDramaCover);
            tvLastDramaTitle.setText(lastDrama.title+"");
            tvLastDramaCur.setText("上次观看至第"+DramaHelper.getDramaPlayIndex(lastDrama.id)+"集");
            // Starting playback from the banner also hides it. onStop hides it as well, and it is
            // only shown again when initView runs.
            ScaleClicker.setView(lastDramaPlay, view -> {
                openDramaDetail(lastDrama);
                lastDramaSpan.setVisibility(View.GONE);
            });
        }
    }

    private void openDramaDetail(DPDrama dpDrama) {
        Intent intent = new Intent(getActivity(), DramaDetailActivity.class);
        // The drama is passed whole as the "drama" extra, so DramaDetailActivity reads it under
        // that key.
        intent.putExtra("drama", dpDrama);
        startActivity(intent);
    }

    private void updateDramaViewPager(List<? extends DPDrama> dramaList) {
        hotDramaViewPager.updateDramaList(dramaList);
    }

    /**
     * This can run before the views exist; the null checks skip the history and balance refresh
     * until initView has bound them. The carousel's visibility hint follows the tab's.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && llDramaHistoryContainer!=null) {
            updateDramaHistoryView();
            withdrawAmountView.updateAmount();
        }
        if(hotDramaViewPager!=null)
            hotDramaViewPager.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Refreshes history and balance on every resume, since the detail and history screens can
     * change them.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateDramaHistoryView();
        withdrawAmountView.updateAmount();
        hotDramaViewPager.setUserVisibleHint(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        hotDramaViewPager.setUserVisibleHint(false);
        lastDramaSpan.setVisibility(View.GONE);
    }

    /**
     * Refreshes the balance and shows the reward popup only while this tab is the visible one;
     * otherwise the call does nothing.
     */
    @Override
    public void refreshGoldAmount() {
        if(withdrawAmountView!=null && getUserVisibleHint()) {
            withdrawAmountView.updateAmount();
            RewardPopup2.showRewardPopup(getActivity(), 1, withdrawAmountView.getGoldIconView());
        }
    }
}
