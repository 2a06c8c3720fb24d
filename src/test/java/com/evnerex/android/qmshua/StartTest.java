/*
 * Checks how the app starts and exits. The main screen's pager holds four pages that the tab radio
 * buttons select, a back press on the splash screen starts nothing, and two back presses on the
 * main screen send the task to the background. Each test builds its own activities; the main one
 * comes from the base class's startApp.
 */
package com.evnerex.android.qmshua;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.evnerex.android.qmshua.view.TabDramaHomeFragment;
import com.evnerex.android.qmshua.view.TabMakeMoneyFragment;
import com.evnerex.android.qmshua.view.TabMineFragment;
import com.evnerex.android.qmshua.view.TabWithdrawFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensMainScreenWithFourTabs() {
        ShuaMiMainActivity main = startApp();
        ViewPager pager = main.findViewById(R.id.video_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        Class<?>[] pages = {TabDramaHomeFragment.class, TabMakeMoneyFragment.class,
                TabWithdrawFragment.class, TabMineFragment.class};
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        // The loop walks the tabs from last to first, so each step moves the pager from where it
        // stands. Starting at 0 would let the first check pass without any switch.
        for (int i = 3; i >= 0; i--) {
            ((RadioButton) main.findViewById(tabs[i])).setChecked(true);
            waitFor("tab " + i, () -> true);
            assertEquals(i, pager.getCurrentItem());
            // instantiateItem returns the page the adapter holds at position i, so the tab's class
            // is checked against the expected fragment type.
            Object page = pager.getAdapter().instantiateItem(pager, i);
            assertTrue(pages[i].isInstance(page));
        }
    }

    @Test
    public void backOnTheSplashOpensNoMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Twenty idles of 500 ms move the main looper ten seconds ahead. Any delayed start of the
        // next screen, had one been posted, would have run before the check.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void secondBackWithinTwoSecondsMovesTaskBack() {
        ShuaMiMainActivity main = startApp();
        // The first back press must be consumed (onKeyDown returns true) and must only show the
        // hint toast, without moving the task.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor("toast", () -> true);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // The second press comes right after the first, inside the two-second window the test's
        // name refers to.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
