// Stand-in for the ad mediation SDK's splash: loads at once, shows a plain panel in its container, dismisses after 3 s.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd {
    private static final long SHOW_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GMSplashAdListener listener;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash adSlot, GMSplashAdLoadCallback callback) {
        // Load always succeeds at once; onAdLoadTimeout and onSplashAdLoadFail are never called,
        // unlike the real SDK.
        handler.post(callback::onSplashAdLoadSuccess);
    }

    public void showAd(ViewGroup container) {
        TextView panel = new TextView(container.getContext());
        panel.setText("广告");
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.WHITE);
        container.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        handler.post(() -> listener.onAdShow());
        // Dismissal comes after a fixed 3 s, not from a skip.
        handler.postDelayed(() -> {
            container.removeView(panel);
            listener.onAdDismiss();
        }, SHOW_MS);
    }
}
