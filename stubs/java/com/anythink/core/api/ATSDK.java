// Stand-in for AnyThink's SDK entry point; the stand-in ads need no start-up.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }
}
