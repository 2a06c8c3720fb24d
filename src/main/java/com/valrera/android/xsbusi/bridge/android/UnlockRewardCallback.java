/*
 * Receives the result of an unlock reward as an UnlockResult.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.UnlockResult;

public interface UnlockRewardCallback {
    void onUnlockReward(UnlockResult result);
}
