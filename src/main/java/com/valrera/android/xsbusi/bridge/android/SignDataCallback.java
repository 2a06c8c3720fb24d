package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.SignInBean;

/**
 * Gets null when the sign-in data could not be loaded.
 */
public interface SignDataCallback {
    void onSignData(SignInBean bean);
}
