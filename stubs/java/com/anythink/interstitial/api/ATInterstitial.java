// Stand-in for AnyThink's interstitial/full-screen ad: no network, no video; callbacks come through the main looper.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The eCPM is fixed at 12 in this stub, rather than taken from the loaded ad.
     */
    private final ATAdInfo adInfo = new ATAdInfo(12.0);
    private ATInterstitialListener listener;
    private boolean loading;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (loading || ready) {
            return;
        }
        loading = true;
        // Load always succeeds here; onInterstitialAdLoadFail is never called, unlike the real
        // SDK.
        handler.post(() -> {
            loading = false;
            ready = true;
            listener.onInterstitialAdLoaded();
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready, loading, ready ? adInfo : null);
    }

    public void show(Activity activity) {
        if (!ready) {
            handler.post(() -> listener.onInterstitialAdVideoError(new AdError("-1")));
            return;
        }
        ready = false;
        handler.post(() -> listener.onInterstitialAdShow(adInfo));
        handler.post(() -> listener.onInterstitialAdClose(adInfo));
    }
}
