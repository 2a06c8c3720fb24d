/*
 * Plays short raw-resource sounds through one shared MediaPlayer held by a lazily created
 * singleton. Each mediaPlay call queues a task on a single background thread. That task creates
 * the player on first use, resets it, loads the resource and starts playback, so a new request
 * replaces the previous sound.
 */
package com.evnerex.android.qmshua.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaHelper {

    private MediaPlayer mediaPlayer;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static MediaHelper mediaHelper;

    public static synchronized MediaHelper getInstance() {
        if (mediaHelper == null) {
            mediaHelper = new MediaHelper();
        }
        return mediaHelper;
    }

    public void mediaPlay(Context context, int resId) {
        // prepare() blocks, so calls load and play in turn on one background thread.
        executor.execute(() -> {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // reset puts the player back in its idle state, which setDataSource needs once a
                // sound has been loaded before.
                mediaPlayer.reset();
                try (AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId)) {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
                // On completion the player is paused, not released, so later calls reuse it; on
                // error it is reset.
                mediaPlayer.setOnCompletionListener(player -> mediaPlayer.pause());
                mediaPlayer.setOnErrorListener((player, what, extra) -> {
                    if (mediaPlayer != null) mediaPlayer.reset();
                    return false;
                });
            } catch (Exception e) {
            }
        });
    }
}
