// Stand-in for the ad mediation SDK's entry point: initialize reports the config as loaded through the main looper.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GMMediationAdSdk {
    private static final List<GMSettingConfigCallback> configCallbacks = new ArrayList<>();

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        configCallbacks.add(callback);
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        configCallbacks.remove(callback);
    }

    public static void initialize(Context context, GMAdConfig config) {
        // A copy, as a callback may unregister itself.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GMSettingConfigCallback callback : new ArrayList<>(configCallbacks)) {
                callback.configLoad();
            }
        });
    }

    public static Map<String, Object> getGMSDKExtraInfo() {
        return Collections.emptyMap();
    }
}
