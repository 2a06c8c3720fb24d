package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows a toast from any thread. It is posted to the main thread, and a toast that cannot be
 * shown (e.g. a context already gone) is dropped, and so is an empty text.
 */
public class SafeToast {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        handler.post(() -> {
            try {
                Toast.makeText(context, text, duration).show();
            } catch (Exception e) {
            }
        });
    }
}
