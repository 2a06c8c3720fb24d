package com.valrera.android.xsbusi;

import android.content.Context;

public class XSBusi {
    /**
     * The application context, set by the Application at start-up.
     */
    public static Context context;
}
