/*
 * Reports reaching a level as an event named key_level_ plus the number, e.g. key_level_5 for
 * level 5.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.XSSdk;

public class DeepService {

    public void onKeyLevel(int level) {
        XSSdk.onEvent("key_level_" + level);
    }
}
