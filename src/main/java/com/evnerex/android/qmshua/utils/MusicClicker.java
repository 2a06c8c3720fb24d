/*
 * Attaches a click handler to a view. Unless Utils.isFastClick reports a fast repeat, the handler
 * plays the click sound through MediaHelper and then passes the click on to the given listener;
 * setView builds the helper and installs the handler in one step.
 */
package com.evnerex.android.qmshua.utils;

import android.view.View;

import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;

public class MusicClicker {
    private View view;
    private View.OnClickListener onClickListener;

    public static void setView(View v, View.OnClickListener onClickListener) {
        MusicClicker clicker = new MusicClicker(v, onClickListener);
        clicker.setClickListener();
    }

    private MusicClicker(View view, View.OnClickListener onClickListener) {
        this.view = view;
        this.onClickListener = onClickListener;
    }

    private void setClickListener() {
        view.setOnClickListener(v -> {
            if (!Utils.isFastClick()) {
                MediaHelper.getInstance().mediaPlay(view.getContext(), R.raw.click);
                onClickListener.onClick(v);
            }
        });
    }
}
