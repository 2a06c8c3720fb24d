package com.evnerex.android.qmshua;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPDrama;
import com.evnerex.android.qmshua.adapter.DramaTabAdapter;
import com.evnerex.android.qmshua.busi.fragment.DramaUnLockFragment;
import com.evnerex.android.qmshua.busi.fragment.DramaUnLockRewardFragment;
import com.evnerex.android.qmshua.dialog.DramaReward1Dialog;
import com.evnerex.android.qmshua.dialog.DramaReward2Dialog;
import com.evnerex.android.qmshua.dputils.DramaHelper;
import com.evnerex.android.qmshua.view.DramaListFragment;
import com.valrera.android.xsbusi.XSBusiSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DramaDetailActivityTest extends AppTestBase {
    private ActivityController<DramaDetailActivity> controller;
    private DramaDetailActivity screen;
    private DPDrama drama;

    /** Starts the app and opens the first drama of the home list the way a tap does. */
    private void open() {
        ShuaMiMainActivity main = startApp();
        waitFor("drama list", () -> main.findViewById(R.id.dramaView) != null);
        main.findViewById(R.id.dramaView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        drama = (DPDrama) intent.getSerializableExtra("drama");
        // From here the reward ring's animation advances only with the clock the test moves.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(DramaDetailActivity.class, intent).setup();
        screen = controller.get();
        waitFor("player", () -> playerText().length() > 0);
    }

    private String playerText() {
        Fragment player = screen.getSupportFragmentManager().findFragmentById(R.id.dramaPlayer);
        return player == null ? "" : ((TextView) player.getView()).getText().toString();
    }

    /** The newest fragment of the type that is shown. */
    private <T extends Fragment> T shown(Class<T> type) {
        T found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /** Moves the clock in small steps, so each episode's completion starts the next one in time. */
    private static void play(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for the server and the ad stand-ins while the clock moves on. */
    private static void playUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            play(100);
            return condition.getAsBoolean();
        });
    }

    /** A tap counts only 500 ms of wall time after the last one (Utils.isFastClick). */
    private static void click(View v) throws InterruptedException {
        Thread.sleep(600);
        v.performClick();
        play(1000);
    }

    @Test
    public void startedEpisodeIsRecordedInHistory() throws Exception {
        open();
        DPDrama last = DramaHelper.getHistoryList().get(0);
        assertEquals(drama.id, last.id);
        assertEquals(1, last.current);
        assertTrue(playerText().endsWith("第1集"));
    }

    @Test
    public void lockedEpisodeAsksAndPlaysAfterUnlock() throws Exception {
        open();
        int locked = DramaHelper.getLockedDramaIndex(drama.id);
        play(5100 * (locked - 1));
        DramaUnLockFragment ask = shown(DramaUnLockFragment.class);
        assertTrue(playerText().endsWith("第" + (locked - 1) + "集"));
        click(ask.getView().findViewById(R.id.unlockBtn));
        playUntil("unlock reward", () -> shown(DramaUnLockRewardFragment.class) != null);
        assertTrue(playerText().endsWith("第" + locked + "集"));
        assertEquals(locked, DramaHelper.getHistoryList().get(0).current);
        assertEquals(locked + XSBusiSdk.getUnLockLimit(), DramaHelper.getLockedDramaIndex(drama.id));
    }

    @Test
    public void listPlaysTheEpisodeTapped() throws Exception {
        open();
        click(screen.findViewById(R.id.dramaListBtn));
        ArrayList<View> cells = new ArrayList<>();
        shown(DramaListFragment.class).getView().findViewsWithText(cells, "3集", View.FIND_VIEWS_WITH_TEXT);
        click((View) cells.get(0).getParent());
        assertTrue(playerText().endsWith("第3集"));
        assertEquals(3, DramaHelper.getHistoryList().get(0).current);
    }

    /** A tap on the reward ring, which takes touches rather than clicks. */
    private void tapRing() throws InterruptedException {
        Thread.sleep(600);
        View ring = screen.findViewById(R.id.dramaCircle);
        long t = SystemClock.uptimeMillis();
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        play(1000);
    }

    @Test
    public void ringClaimRefusedInAdCooldownStaysFullAndPaysLater() throws Exception {
        open();
        // The first ring is the new user's red packet, paid without a video.
        playUntil("ring reward", () -> shown(DramaReward1Dialog.class) != null);
        click(shown(DramaReward1Dialog.class).getView().findViewById(R.id.iv_direct_reward));
        playUntil("claim", () -> shown(DramaReward2Dialog.class) != null);
        DramaReward2Dialog first = shown(DramaReward2Dialog.class);
        // The unlock video of the locked episode starts the ad cooldown shortly before the next ring fills.
        playUntil("unlock", () -> shown(DramaUnLockFragment.class) != null);
        click(shown(DramaUnLockFragment.class).getView().findViewById(R.id.unlockBtn));
        playUntil("unlock reward", () -> shown(DramaUnLockRewardFragment.class) != null);
        playUntil("second ring reward", () -> shown(DramaReward1Dialog.class) != null);
        String before = XSBusiSdk.getUserAmount();
        int toasts = ShadowToast.shownToastCount();
        click(shown(DramaReward1Dialog.class).getView().findViewById(R.id.iv_double_reward));
        assertEquals(before, XSBusiSdk.getUserAmount());
        assertEquals("看完视频，现金奖励即可翻倍", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        play(15000);
        tapRing();
        playUntil("ring reward again", () -> shown(DramaReward1Dialog.class) != null);
        click(shown(DramaReward1Dialog.class).getView().findViewById(R.id.iv_double_reward));
        playUntil("double claim", () -> shown(DramaReward2Dialog.class) != first);
        float amount = Float.parseFloat(XSBusiSdk.getUserAmount()) - Float.parseFloat(before);
        TextView value = shown(DramaReward2Dialog.class).getView().findViewById(R.id.tv_drama_reward_value);
        assertEquals(amount, Float.parseFloat(value.getText().toString().replace("元", "")), 0.001f);
        // A tap on the restarted ring finds it not yet full.
        tapRing();
        assertEquals("时间还未到哦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void episodePagesBuiltFromALaterTabKeepTheirOwnEpisodes() {
        ShuaMiMainActivity main = startApp();
        DPDrama long65 = new DPDrama();
        long65.total = 65;
        DramaTabAdapter pages = new DramaTabAdapter(main, long65, new String[]{"1-30", "31-60", "61-65"}, null);
        FrameLayout container = new FrameLayout(main);
        // a tab far from the first: its page is built first, then its lower neighbour
        View last = (View) pages.instantiateItem(container, 2);
        View middle = (View) pages.instantiateItem(container, 1);
        assertEquals("61集", ((TextView) last.findViewById(R.id.dramaIndex)).getText().toString());
        assertEquals("31集", ((TextView) middle.findViewById(R.id.dramaIndex)).getText().toString());
    }

    @Test
    public void fullRingClaimsOnceAndStopsFillingWithItsScreen() throws Exception {
        open();
        View fill = screen.findViewById(R.id.animView);
        playUntil("full ring", () -> fill.getScaleX() >= XSBusiSdk.getDramaCirclePeriod() * 1000);
        // Tapped while its reward is asked for, the ring asks no second time.
        tapRing();
        playUntil("ring reward", () -> shown(DramaReward1Dialog.class) != null);
        Thread.sleep(500);
        play(100);
        assertEquals(1, screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DramaReward1Dialog).count());
        click(shown(DramaReward1Dialog.class).getView().findViewById(R.id.iv_direct_reward));
        playUntil("claim", () -> shown(DramaReward2Dialog.class) != null);
        // A screen destroyed at once, as a rotation does, stops its ring's fill.
        controller.pause().stop().destroy();
        play(25000);
        screen = Robolectric.buildActivity(DramaDetailActivity.class, screen.getIntent()).setup().get();
        tapRing();
        assertEquals("时间还未到哦！", ShadowToast.getTextOfLatestToast());
    }
}
