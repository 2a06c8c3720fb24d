package com.valrera.android.xsbusi.patch;

import com.valrera.android.xsbusi.XSSdk;

/**
 * No patch is installed in this build, so an action is only reported.
 */
public class PatchHelper {
    private static final PatchHelper instance = new PatchHelper();

    public static PatchHelper getInstance() {
        return instance;
    }

    public void onPatchAction(String action) {
        XSSdk.onEvent("PATCH_" + action);
    }
}
