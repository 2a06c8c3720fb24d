// Stand-in for AnyThink's rewarded video: no network, no video; callbacks come through the main looper.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The eCPM is fixed at 15 in this stub, rather than taken from the loaded ad.
     */
    private final ATAdInfo adInfo = new ATAdInfo(15.0);
    private ATRewardVideoListener listener;
    private boolean loading;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (loading || ready) {
            return;
        }
        loading = true;
        // Load always succeeds here; onRewardedVideoAdFailed is never called, unlike the real SDK.
        handler.post(() -> {
            loading = false;
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready, loading, ready ? adInfo : null);
    }

    public void show(Activity activity) {
        if (!ready) {
            handler.post(() -> listener.onRewardedVideoAdPlayFailed(new AdError("-1"), adInfo));
            return;
        }
        ready = false;
        handler.post(() -> listener.onRewardedVideoAdPlayStart(adInfo));
        handler.post(() -> {
            listener.onReward(adInfo);
            listener.onRewardedVideoAdClosed(adInfo);
        });
    }
}
