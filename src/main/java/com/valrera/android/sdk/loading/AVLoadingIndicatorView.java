/*
 * ProgressBar with animated show and hide: each fades alpha over 100 ms, making the view visible
 * before fading in and gone after fading out.
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Loading spinner that fades in and out.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void smoothToShow() {
        setVisibility(VISIBLE);
        // Alpha is reset to 0 so the fade always starts from invisible, even if the view was
        // already showing.
        setAlpha(0f);
        animate().alpha(1f).setDuration(100).start();
    }

    public void smoothToHide() {
        animate().alpha(0f).setDuration(100).withEndAction(() -> setVisibility(GONE)).start();
    }
}
