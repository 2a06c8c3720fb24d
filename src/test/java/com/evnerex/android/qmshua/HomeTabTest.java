/*
 * Robolectric tests of the home tab: the drama grid with paging and pull-to-refresh, the hot-drama
 * pager, and the prompts that follow one another on start (new-user reward, sign, recommendation).
 * Prompts are found as BaseDialogFragment children of the home page fragment, and reward popups
 * are caught as they are added to the content view. The static helpers tap, text, titles and
 * openFromGrid are shared with the other test classes, so changing them changes those tests too.
 */
package com.evnerex.android.qmshua;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPDrama;
import com.evnerex.android.qmshua.busi.fragment.DramaRecomFragment;
import com.evnerex.android.qmshua.busi.view.RewardPopup3;
import com.evnerex.android.qmshua.dialog.NewUserRewardDialog;
import com.evnerex.android.qmshua.dialog.SignDialog;
import com.evnerex.android.qmshua.dialog.UnlockTipDialog;
import com.evnerex.android.qmshua.view.BaseDialogFragment;
import com.evnerex.android.qmshua.view.HotDramaViewPager;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTestBase {
    private ShuaMiMainActivity main;

    /**
     * Waits until a grid item exists, since openFromGrid and the prompts all need the first page
     * to have loaded.
     */
    private void start() {
        main = startApp();
        waitFor("drama grid", () -> main.findViewById(R.id.dramaView) != null);
    }

    private BaseDialogFragment dialog() {
        // Reaches the home page fragment by asking the pager's adapter for position 0, then
        // returns the first dialog among its children, or null when no prompt is up.
        ViewPager pager = main.findViewById(R.id.video_view_pager);
        Fragment home = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof BaseDialogFragment) {
                return (BaseDialogFragment) f;
            }
        }
        return null;
    }

    private <T extends BaseDialogFragment> T waitDialog(Class<T> type) {
        // Polls dialog() until it holds the given type; the cast after it then refers to the same
        // fragment.
        waitFor(type.getSimpleName(), () -> type.isInstance(dialog()));
        return type.cast(dialog());
    }

    /** Taps past the 500 ms fast-click guard and lets the scale animation end. */
    static void tap(View v) {
        try {
            // Sleeps on the real clock, because the fast-click guard measures wall time, which the
            // Robolectric looper does not move.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
        // Moves the looper clock 300 ms so the tap's scale animation ends before the caller checks
        // the result.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads each child's dramaTitle, or the child itself when it has none, as a section header
     * does; a child that is neither fails with a ClassCastException.
     */
    static List<String> titles(ViewGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            TextView title = child.findViewById(R.id.dramaTitle);
            titles.add((title == null ? (TextView) child : title).getText().toString());
        }
        return titles;
    }

    private List<String> gridTitles() {
        // The grid is a column of rows holding up to three items each, so the titles come out row
        // by row, left to right.
        ViewGroup grid = main.findViewById(R.id.dramaListContainer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.addAll(titles((ViewGroup) grid.getChildAt(i)));
        }
        return titles;
    }

    private int gridCount() {
        return gridTitles().size();
    }

    /** Taps the grid item and returns the drama its Intent carries to the drama screen. */
    static DPDrama openFromGrid(ShuaMiMainActivity main, int index) {
        LinearLayout grid = main.findViewById(R.id.dramaListContainer);
        // Index 4, for example, is row 4 / 3 = 1, column 4 % 3 = 1.
        tap(((ViewGroup) grid.getChildAt(index / 3)).getChildAt(index % 3).findViewById(R.id.dramaView));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DramaDetailActivity.class.getName(), intent.getComponent().getClassName());
        return (DPDrama) intent.getSerializableExtra("drama");
    }

    @Test
    public void firstPageFillsGridAndPagerAndScrollingLoadsMore() throws Exception {
        start();
        assertEquals(20, gridCount());
        assertEquals("上拉加载更多", text(R.id.dramaMoreTip));
        DPDrama first = openFromGrid(main, 0);
        assertEquals(5101, first.id);
        ViewGroup hot = main.findViewById(R.id.dramViewPager);
        // the pager keeps the first five, pages on either side of the first one attached
        assertEquals(new HashSet<>(gridTitles().subList(0, 5)), new HashSet<>(titles(hot)));
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.pagerIndicators)).getChildCount());
        tap(hot.getChildAt(titles(hot).indexOf(first.title)));
        assertEquals(first.id, ((DPDrama) shadowOf(main).getNextStartedActivity().getSerializableExtra("drama")).id);

        NestedScrollView scroll = main.findViewById(R.id.dramaScroll);
        // Scrolling to the bottom asks for page two; the loop runs main-looper tasks one at a
        // time, at most 50, to catch the "正在加载..." state before the page arrives and the tip
        // changes again.
        scroll.scrollTo(0, 100000);
        for (int i = 0; i < 50 && !text(R.id.dramaMoreTip).equals("正在加载..."); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("正在加载...", text(R.id.dramaMoreTip));
        assertEquals(20, gridCount());
        // a pull while page two loads gets no data, and its spinner stops
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        // A pull made while page two is loading must leave the list alone and stop its spinner.
        pullDown(refresh);
        assertFalse(refresh.isRefreshing());
        waitFor("page two", () -> gridCount() == 30);
        // 30 dramas fill 10 rows of three.
        assertEquals(10, ((ViewGroup) main.findViewById(R.id.dramaListContainer)).getChildCount());
        // Scrolls up and back down to reach the bottom a second time; with no third page the tip
        // turns to "没有更多啦~".
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        waitFor("end of list", () -> text(R.id.dramaMoreTip).equals("没有更多啦~"));
        assertEquals(30, gridCount());

        // A pull from the top reloads page one, replacing the 30 dramas with 20, and the spinner
        // stops once it loads.
        scroll.scrollTo(0, 0);
        pullDown(main.findViewById(R.id.swipeRefreshLayout));
        assertTrue(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        waitFor("page one again", () -> gridCount() == 20);
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    /** Pulls the list down: the refresh layout spins and calls its listener when released far enough. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // A real drag is hard to drive here, so the layout is set spinning and its private
        // mListener is called through reflection, as a release past the threshold would; the field
        // name ties this to the support library's SwipeRefreshLayout.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Texts of the reward popups added to the screen from now on (they leave after their animation). */
    private List<String> rewardPopups() {
        // The returned list fills later through the listener, so call this before the action under
        // test; it replaces any hierarchy listener already set on the content view.
        List<String> texts = new ArrayList<>();
        ((ViewGroup) main.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof RewardPopup3) {
                    texts.add(text(child, R.id.goldAmount));
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return texts;
    }

    @Test
    public void newUserRewardClaimedOnCloseRaisesBalance() {
        start();
        NewUserRewardDialog dialog = waitDialog(NewUserRewardDialog.class);
        // A new user starts at "0元"; claiming the red packet raises it to "1元" with one "+1.0元"
        // popup.
        assertEquals("0元", text(R.id.goldAmount));
        List<String> popups = rewardPopups();
        tap(dialog.getView().findViewById(R.id.iv_get_reward));
        // level 1 red packet: 100 cents on the server
        waitFor("balance", () -> text(R.id.goldAmount).equals("1元"));
        assertEquals(Arrays.asList("+1.0元"), popups);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bubbleText).getVisibility());
        assertTrue(text(R.id.bubbleText).startsWith("再赚 299"));
        // The sign prompt comes up after the new-user reward is claimed.
        waitDialog(SignDialog.class);

        tap(main.findViewById(R.id.goldWithdraw));
        // The withdraw button moves the main pager to the withdraw tab.
        assertEquals(ShuaMiMainActivity.TAB_INDEX_WITHDRAW, ((ViewPager) main.findViewById(R.id.video_view_pager)).getCurrentItem());
    }

    @Test
    public void signClaimCreditsDayRewardThenRecommendsDramaOncePerDay() {
        start();
        // The new-user reward is claimed first, since the sign prompt only follows it.
        tap(waitDialog(NewUserRewardDialog.class).getView().findViewById(R.id.iv_get_reward));
        SignDialog sign = waitDialog(SignDialog.class);
        ViewGroup days = sign.getView().findViewById(R.id.rv_sign);
        // The week's days are drawn after the dialog itself, so the test waits for all seven.
        waitFor("sign days", () -> days.getChildCount() == 7);
        assertEquals("0.1元", text(days.getChildAt(0), R.id.tv_reward_amount));
        List<String> popups = rewardPopups();
        tap(sign.getView().findViewById(R.id.iv_sign));
        // day one of the week: 10 cents on top of the new-user 100
        waitFor("sign reward", () -> text(R.id.goldAmount).equals("1.1元"));
        assertEquals(Arrays.asList("+0.1元"), popups);

        // After signing, the recommendation prompt follows, naming drama 5108.
        DramaRecomFragment recom = waitDialog(DramaRecomFragment.class);
        assertEquals("重返十八岁那年", text(recom.getView(), R.id.dramaRecomTitle));
        tap(recom.getView().findViewById(R.id.openRecomDrama));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(5108, ((DPDrama) intent.getSerializableExtra("drama")).id);
        waitFor("recommendation closed", () -> dialog() == null);

        // signed and recommended today: no prompt on the next start
        start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor("prompts", () -> true);
        assertNull(dialog());

        // recommendation last shown on an earlier day: asked for before page one, shown once it loads
        DataCenter.putLong("DRAMA_RECOMMEND_SHOW", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        start();
        recom = waitDialog(DramaRecomFragment.class);
        assertEquals("重返十八岁那年", text(recom.getView(), R.id.dramaRecomTitle));
    }

    @Test
    public void hotPagerOfThreeDramasPagesThroughThemAll() {
        main = startApp();
        // A carousel built by hand and fed three dramas, independent of the server's list.
        HotDramaViewPager carousel = new HotDramaViewPager(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(carousel, new FrameLayout.LayoutParams(1000, 600));
        List<DPDrama> dramas = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            DPDrama drama = new DPDrama();
            drama.title = "剧" + i;
            dramas.add(drama);
        }
        carousel.updateDramaList(dramas);
        ViewPager pager = carousel.findViewById(R.id.dramViewPager);
        for (int i = 0; i < 7; i++) {
            // Steps without smooth scrolling, idling after each so the pager attaches the pages
            // around the new item.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            ShadowLooper.idleMainLooper();
        }
        // seven pages on from drama 0: drama 1, with two pages attached on either side
        List<String> attached = titles(pager);
        Collections.sort(attached);
        // Two pages on either side of drama 1 wrap round the three dramas, so 剧0 and 剧2 each
        // appear twice.
        assertEquals(Arrays.asList("剧0", "剧0", "剧1", "剧2", "剧2"), attached);
    }

    @Test
    public void dialogShownAgainStaysShown() {
        main = startApp();
        BaseDialogFragment tip = UnlockTipDialog.getInstance();
        // Showing the same dialog instance a second time, after the first show has gone through,
        // must not dismiss it.
        tip.show(main.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        tip.show(main.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        assertTrue(tip.getDialog().isShowing());
    }
}
