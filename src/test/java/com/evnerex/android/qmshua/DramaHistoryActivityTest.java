/*
 * Robolectric tests of the watch history on the home tab and the history screen. Each test picks
 * dramas from the home grid with HomeTabTest.openFromGrid, which only reads the drama from the
 * captured Intent without building the drama screen. Plays are then recorded straight through
 * DramaHelper.onDramaPlay, and reshowHome() switches tabs so that the home tab is shown again
 * before the checks.
 */
package com.evnerex.android.qmshua;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.bytedance.sdk.dp.DPDrama;
import com.evnerex.android.qmshua.dputils.DramaHelper;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.evnerex.android.qmshua.HomeTabTest.openFromGrid;
import static com.evnerex.android.qmshua.HomeTabTest.tap;
import static com.evnerex.android.qmshua.HomeTabTest.text;
import static com.evnerex.android.qmshua.HomeTabTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The watch history: the home row, the last-watched banner and the history screen. */
public class DramaHistoryActivityTest extends AppTestBase {
    private ShuaMiMainActivity main;

    private void start() {
        main = startApp();
        waitFor("drama grid", () -> main.findViewById(R.id.dramaView) != null);
    }

    /** Records the drama as the drama screen does when an episode starts. */
    private static void play(DPDrama drama, int episode) {
        // Sets the episode first, since the row reads it back from the recorded drama: episode 3
        // here becomes "观看到第3集".
        drama.current = episode;
        DramaHelper.onDramaPlay(drama);
    }

    /** Leaves the home tab and comes back, as after watching. */
    private void reshowHome() {
        ((RadioButton) main.findViewById(R.id.tab2)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.tab1)).setChecked(true);
        waitFor("home tab", () -> true);
    }

    private long openedDramaId(Activity screen) {
        // getNextStartedActivity takes the Intent off Robolectric's queue, so each start is seen
        // only once.
        return ((DPDrama) shadowOf(screen).getNextStartedActivity().getSerializableExtra("drama")).id;
    }

    @Test
    public void playedDramasLeadHistoryRowAndLastWatchedBanner() {
        start();
        assertEquals(View.GONE, main.findViewById(R.id.historySpan).getVisibility());
        DPDrama[] dramas = new DPDrama[5];
        for (int i = 0; i < dramas.length; i++) {
            dramas[i] = openFromGrid(main, i);
        }
        // Only these calls write history, so the row lists just the two played dramas, newest
        // first.
        play(dramas[0], 3);
        play(dramas[1], 1);
        reshowHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.historySpan).getVisibility());
        LinearLayout row = main.findViewById(R.id.dramaHistoryContainer);
        assertEquals(Arrays.asList(dramas[1].title, dramas[0].title), titles(row));
        assertEquals("观看到第3集", text(row.getChildAt(1), R.id.dramaCur));

        // five dramas, the first played again: it moves to the front and the row keeps four
        for (int i = 2; i < 5; i++) {
            play(dramas[i], 1);
        }
        // Replaying dramas[0] at episode 4 moves it to the front, and dramas[1], now the oldest of
        // five, falls off the four-title row.
        play(dramas[0], 4);
        reshowHome();
        assertEquals(Arrays.asList(dramas[0].title, dramas[4].title, dramas[3].title, dramas[2].title), titles(row));

        // A fresh start builds a new main screen, which shows the last-watched banner for the
        // newest entry.
        start();
        View banner = main.findViewById(R.id.lastDramaSpan);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(dramas[0].title, text(banner, R.id.lastDramaTitle));
        assertEquals("上次观看至第4集", text(banner, R.id.lastDramaCur));
        tap(main.findViewById(R.id.lastDramaPlay));
        assertEquals(dramas[0].id, openedDramaId(main));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void historyScreenGroupsTodayBeforeEarlierAndOpensTappedDrama() {
        start();
        DPDrama a = openFromGrid(main, 0);
        DPDrama b = openFromGrid(main, 1);
        DPDrama c = openFromGrid(main, 2);
        play(a, 2);
        play(b, 5);
        play(c, 1);
        // a and b were last played two days ago
        long earlier = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        // The play time is kept under the key prefix followed by the drama id; backdating a and b
        // files them under "更早" while c stays under "今天".
        DataCenter.putLong(DramaHelper.KEY_DRAMA_PLAY_TTL + a.id, earlier);
        DataCenter.putLong(DramaHelper.KEY_DRAMA_PLAY_TTL + b.id, earlier);
        reshowHome();

        tap(main.findViewById(R.id.moreHistory));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DramaHistoryActivity.class.getName(), intent.getComponent().getClassName());
        DramaHistoryActivity history = Robolectric.buildActivity(DramaHistoryActivity.class, intent).setup().get();
        LinearLayout list = history.findViewById(R.id.historyContainer);
        // Headers are plain TextViews that titles() reads directly; b comes ahead of a, the order
        // they were last played in, both now sharing one time.
        assertEquals(Arrays.asList("今天", c.title, "更早", b.title, a.title), titles(list));
        assertEquals("观看到第5集", text(list.getChildAt(3), R.id.dramaCur));

        // Child 3 is b's row, the one showing episode 5.
        tap(list.getChildAt(3));
        assertEquals(b.id, openedDramaId(history));
    }
}
