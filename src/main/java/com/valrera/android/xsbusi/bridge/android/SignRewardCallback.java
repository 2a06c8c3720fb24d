/*
 * Receives a sign-reward claim: code "0" with amount, else null amount.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.SignRewardResult;

public interface SignRewardCallback {
    void onSignReward(SignRewardResult result);
}
