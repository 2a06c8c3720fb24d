// Stand-in for AnyThink's splash: loads at once, shows a plain panel in its container, dismisses after 3 s.
package com.anythink.splashad.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

public class ATSplashAd {
    private static final long SHOW_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ATSplashAdListener listener;
    private final ATAdInfo adInfo = new ATAdInfo(10.0);
    private boolean ready;

    public ATSplashAd(Activity activity, String placementId, ATSplashAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        // Load always succeeds here; onNoAdError and onAdLoadTimeout are never called, though the
        // real SDK can call them.
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(false);
        });
    }

    public void show(Activity activity, ViewGroup container) {
        ready = false;
        TextView panel = new TextView(activity);
        panel.setText("广告");
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.WHITE);
        container.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(() -> listener.onAdShow(adInfo));
        // Dismissal comes after a fixed 3 s, with no skip or click.
        handler.postDelayed(() -> {
            container.removeView(panel);
            listener.onAdDismiss(adInfo, new ATSplashAdExtraInfo());
        }, SHOW_MS);
    }
}
