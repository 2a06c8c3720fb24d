/*
 * Robolectric tests of the earn tab: the seven-day sign row, the red-packet task list, and the
 * reward popups and toasts they raise. openTab starts the app, attaches the popup watcher, sets
 * the count of claimed red packets on RedPacketServiceV3 and only then shows the tab, so the task
 * list is drawn from that count. The tab's rows are read from their RecyclerViews by position, and
 * the tests wait on them because they fill after the server answers.
 */
package com.evnerex.android.qmshua;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnerex.android.qmshua.busi.view.RewardPopup3;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MakeMoneyTabTest extends AppTestBase {
    private ShuaMiMainActivity main;
    private ViewPager pager;
    private View tab;
    /**
     * Filled by the listener from watchPopups; JUnit builds a new test instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> popups = new ArrayList<>();
    /**
     * Text colour of a claimed sign day.
     */
    private static final int GREY = Color.parseColor("#A1A1A1");

    /** Starts the app, sets the red packets claimed so far, and taps the earn tab. */
    private void openTab(int claimed) {
        main = startApp();
        watchPopups();
        // Set before the tab is checked, so the first task shows this count: 10 gives "10/10", 3
        // gives "3/10".
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCount(claimed);
        ((RadioButton) main.findViewById(R.id.tab2)).setChecked(true);
        pager = main.findViewById(R.id.video_view_pager);
        // Position 1 of the main pager is the earn tab; its fragment's view is the root for every
        // lookup below.
        tab = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        // Index 6 is the seventh day, so all days of the week are drawn once it exists.
        waitFor("sign week", () -> row(R.id.rv_sign, 6) != null);
    }

    private View row(int list, int index) {
        // getChildAt returns only rows already laid out and null past the last, which lets waitFor
        // poll for a row.
        return ((RecyclerView) tab.findViewById(list)).getChildAt(index);
    }

    private TextView text(int list, int index, int id) {
        return row(list, index).findViewById(id);
    }

    /** Text colour of a sign day; claimed days are grey. */
    private int dayColor(int day) {
        return text(R.id.rv_sign, day, R.id.tv_reward_amount).getCurrentTextColor();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** Taps after the real-time gap Utils.isFastClick asks for, then lets the tap animation end. */
    private static void click(View v) throws InterruptedException {
        // Sleeps 500 ms of real time, since the fast-click guard reads the wall clock that the
        // looper does not move.
        Thread.sleep(500);
        v.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * Records the reward popups added to the screen; their animations run to the end within one
     * idle, so they are gone by the time a test looks.
     */
    private void watchPopups() {
        ((ViewGroup) main.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof RewardPopup3) {
                    popups.add(((TextView) child.findViewById(R.id.goldAmount)).getText().toString());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private void tapExpectingToast(View day, String expected) throws InterruptedException {
        // Clears the latest toast so the wait below sees only a toast raised by this tap.
        ShadowToast.reset();
        click(day);
        waitFor("toast " + expected, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signClaimCreditsDayAndMarksItClaimed() throws InterruptedException {
        openTab(0);
        assertEquals("已签0/7天", text(R.id.tv_sign_day));
        assertEquals("0元", text(R.id.tv_amount_info));
        assertEquals("0.1元", text(R.id.rv_sign, 0, R.id.tv_reward_amount).getText().toString());
        // Claiming day 0 adds 0.1 yuan, greys that day and counts one day signed.
        click(row(R.id.rv_sign, 0));
        waitFor("sign reward", () -> text(R.id.tv_sign_day).equals("已签1/7天") && dayColor(0) == GREY);
        assertEquals("0.1元", text(R.id.tv_amount_info));
        assertEquals(Collections.singletonList("+0.1元"), popups);
        // The next day keeps the colour #00AC00.
        assertEquals(Color.parseColor("#00AC00"), dayColor(1));
        // A claimed day refuses with "已领奖～", and day 2 refuses until three days are signed.
        tapExpectingToast(row(R.id.rv_sign, 0), "已领奖～");
        tapExpectingToast(row(R.id.rv_sign, 2), "累计签到3天可领奖～");
    }

    /**
     * The server lets one sign claim a day: a day still shown claimable after today was claimed
     * elsewhere (as the home tab's sign dialog does) is refused; the tab redraws when shown again.
     */
    @Test
    public void secondSignClaimOfTheDayIsRefused() throws InterruptedException {
        openTab(0);
        boolean[] signed = new boolean[1];
        // Claims today's sign reward through the SDK, as the home prompt does; code "0" means it
        // succeeded.
        XSBusiSdk.getSignReward(result -> signed[0] = "0".equals(result.code));
        waitFor("home sign claim", () -> signed[0]);
        // The tab still shows day 0 as claimable, but the server refuses the second claim: no
        // popup, and the balance stays at the first claim's 0.1.
        tapExpectingToast(row(R.id.rv_sign, 0), "签到失败，请稍后重试");
        assertEquals("0.1", XSBusiSdk.getUserAmount());
        assertTrue(popups.isEmpty());
        ((RadioButton) main.findViewById(R.id.tab1)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.tab2)).setChecked(true);
        // Switching tabs and back redraws the week from the server, now showing the claim made
        // outside the tab.
        waitFor("week redrawn", () -> text(R.id.tv_sign_day).equals("已签1/7天") && dayColor(0) == GREY);
        assertEquals("0.1元", text(R.id.tv_amount_info));
    }

    @Test
    public void finishedTaskClaimedLeavesListAndRaisesBalance() throws InterruptedException {
        // With 10 red packets claimed, the first task is finished; claiming it pays 0.5 yuan, the
        // next task asks for 20, and the earn tab stays shown.
        openTab(10);
        waitFor("tasks", () -> row(R.id.rv_task, 0) != null);
        assertEquals("累计领取10个追剧红包", text(R.id.rv_task, 0, R.id.tv_title).getText().toString());
        assertEquals("0.5元", text(R.id.rv_task, 0, R.id.tv_reward).getText().toString());
        assertEquals("10/10", text(R.id.rv_task, 0, R.id.tv_progress_task).getText().toString());
        click(row(R.id.rv_task, 0).findViewById(R.id.iv_status));
        waitFor("task reward", () -> text(R.id.tv_amount_info).equals("0.5元")
                && text(R.id.rv_task, 0, R.id.tv_title).getText().toString().equals("累计领取20个追剧红包"));
        assertEquals(Collections.singletonList("+0.5元"), popups);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void unfinishedTaskSwitchesToHome() throws InterruptedException {
        // With 3 of 10 claimed, tapping the task sends the user to the home tab to earn more.
        openTab(3);
        waitFor("tasks", () -> row(R.id.rv_task, 0) != null);
        assertEquals("3/10", text(R.id.rv_task, 0, R.id.tv_progress_task).getText().toString());
        click(row(R.id.rv_task, 0).findViewById(R.id.iv_status));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.tab1)).isChecked());
    }
}
