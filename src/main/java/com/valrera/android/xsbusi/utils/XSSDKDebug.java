package com.valrera.android.xsbusi.utils;

import com.valrera.android.xsbusi.XSSdk;

public class XSSDKDebug {

    /**
     * Reports the error key as an event.
     */
    public static void onError(String error) {
        XSSdk.onEvent(error);
    }
}
