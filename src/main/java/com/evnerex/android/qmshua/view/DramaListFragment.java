/*
 * A bottom panel listing the episodes of one DPDrama. It shows the title, completion status and
 * episode count, a progress bar of episodes played out of the total, and one tab per page of 30
 * episodes backed by DramaTabAdapter. setDrama must be called before the view is created, since
 * initView reads mDrama. Unlock or play actions from the adapter go to the optional ActionHandler
 * and then close the panel. Closing, from the close button or the root view, slides the list down
 * 500 dp in 300 ms and removes the fragment when the slide ends.
 */
package com.evnerex.android.qmshua.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPDrama;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.adapter.DramaTabAdapter;
import com.evnerex.android.qmshua.dputils.DramaHelper;
import com.evnerex.android.qmshua.utils.MusicClicker;

public class DramaListFragment extends BaseFragment {
    private DPDrama mDrama;

    public static final int DRAMALIST_PAGE_COUNT = 30;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ProgressBar pbReward100;
    private TextView tvReward100;

    public void setDrama(DPDrama mDrama) {
        this.mDrama = mDrama;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * May stay null; each forward checks for it, and the panel still closes.
     */
    private ActionHandler actionHandler;

    public interface ActionHandler {
        void unLock();

        void play(int position);
    }

    @Override
    protected void initView() {
        super.initView();
        initDramaListView();
        startShowAnim();
    }

    private void initDramaListView() {
        TextView dramaInfo = findViewById(R.id.dramaInfo);
        dramaInfo.setText("" + mDrama.title);
        // Status 0 appends a "completed" suffix; the total episode count is always appended after
        // it.
        if (mDrama.status == 0) {
            dramaInfo.append("·已完结");
        }
        dramaInfo.append("共" + mDrama.total + "集");
        MusicClicker.setView(findViewById(R.id.dramaClose), v -> startCloseAnim());
        pbReward100 = findViewById(R.id.reward100Pro);
        tvReward100 = findViewById(R.id.reward100ProText);
        // The count of played episodes is looked up by drama id and drawn against the total.
        int dramaPlayCount = DramaHelper.getDramaPlayCount(mDrama.id);
        pbReward100.setMax(mDrama.total);
        pbReward100.setProgress(dramaPlayCount);
        tvReward100.setText(dramaPlayCount + "/" + mDrama.total);
        MusicClicker.setView(mRootView, v -> startCloseAnim());
        mViewPager = findViewById(R.id.dramaListPager);
        mTabLayout = findViewById(R.id.dramaListTab);
        // Ceiling division: a total of 65 gives 2 + 1 = 3 pages, labelled "1-30", "31-60" and
        // "61-65"; a total of 0 gives no tabs.
        int page = mDrama.total / DRAMALIST_PAGE_COUNT + (mDrama.total % DRAMALIST_PAGE_COUNT > 0 ? 1 : 0);
        String[] tabs = new String[page];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = (i * DRAMALIST_PAGE_COUNT + 1) + "-" + ((i + 1) * DRAMALIST_PAGE_COUNT > mDrama.total ? mDrama.total : (i + 1) * DRAMALIST_PAGE_COUNT);
            mTabLayout.addTab(mTabLayout.newTab().setText(tabs[i]));
        }
        DramaTabAdapter adapter = new DramaTabAdapter(getContext(), mDrama, tabs, new ActionHandler() {
            @Override
            public void unLock() {
                if (actionHandler != null) {
                    actionHandler.unLock();
                }
                startCloseAnim();
            }

            @Override
            public void play(int position) {
                if (actionHandler != null) {
                    actionHandler.play(position);
                }
                startCloseAnim();
            }
        });
        // The limit equals the page count, so every page stays alive once created.
        mViewPager.setOffscreenPageLimit(page);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.postDelayed(() -> {
            // Example: current 31 gives (30) / 30 = 1, the second tab; current 30 gives 0. Integer
            // division truncates toward zero, so current 0 also lands on page 0.
            int currentItem = (mDrama.current - 1) / DRAMALIST_PAGE_COUNT;
            mViewPager.setCurrentItem(currentItem);
            adapter.pageScrollTo(currentItem, mDrama.current);
        }, 50);
    }

    private void startShowAnim() {
        // Starts 500 dp below its place and slides up to rest in 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.dramaListView), "translationY", Utils.dip2px(getContext(), 500), 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void startCloseAnim() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.dramaListView), "translationY", 0, Utils.dip2px(getContext(), 500));
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Skips the removal if the activity is gone or finishing, as the fragment manager
                // may no longer be usable.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (getFragmentManager() != null) {
                    // Allowing state loss keeps the removal from throwing if the activity state
                    // was already saved when the animation ends.
                    getFragmentManager().beginTransaction().remove(DramaListFragment.this).commitAllowingStateLoss();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drama_list_layout;
    }
}
