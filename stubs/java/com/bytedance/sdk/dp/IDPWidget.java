// Stand-in for the short-drama content SDK's player widget.
package com.bytedance.sdk.dp;

import android.support.v4.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    /** Starts episode index from its beginning, dropping the one playing. */
    void play(int index);

    /** Pauses the episode playing, if any. */
    void pause();
}
