// Stand-in for the short-drama content SDK's player: decodes no video; an episode reports its start at once and its completion after EPISODE_MS.
package com.bytedance.sdk.dp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DPDramaFragment extends Fragment implements IDPWidget {
    public static final long EPISODE_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DPDrama drama;
    private IDPDramaListener listener;
    private int index;
    private boolean started;
    private boolean playing;
    private boolean resumePlay;
    private TextView screen;

    static DPDramaFragment create(DPDrama drama, int index, IDPDramaListener listener) {
        DPDramaFragment fragment = new DPDramaFragment();
        fragment.drama = drama;
        fragment.index = index;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows only a black text panel with the title and episode number; the real player renders
        // video.
        screen = new TextView(getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        showEpisode();
        return screen;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume starts the given episode; a resume after a pause by onPause plays on.
        if (!started || resumePlay) {
            play(index);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumePlay = playing;
        pause();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void play(int index) {
        handler.removeCallbacksAndMessages(null);
        this.index = index;
        started = true;
        playing = true;
        resumePlay = false;
        showEpisode();
        listener.onDramaStart(index);
        // Completion fires on a fixed 5 s timer in this stub, not at the real episode's end.
        handler.postDelayed(() -> {
            playing = false;
            listener.onDramaComplete(index);
        }, EPISODE_MS);
    }

    @Override
    public void pause() {
        if (playing) {
            handler.removeCallbacksAndMessages(null);
            playing = false;
            listener.onDramaPause(index);
        }
    }

    private void showEpisode() {
        if (screen != null) {
            screen.setText(drama.title + "\n第" + index + "集");
        }
    }
}
