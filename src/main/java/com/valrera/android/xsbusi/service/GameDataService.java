package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The user's balance. The server is the source of it: every reward or withdrawal answer carries
 * the new balance, which replaces the local one.
 */
public class GameDataService {
    private static final String KEY_BALANCE = "USER_BALANCE";

    public float getAmount() {
        return Utils.getFloatValue(getAmountString());
    }

    public String getAmountString() {
        return DataCenter.getString(KEY_BALANCE, "0");
    }

    public void onReward(int source, String amount, String balance) {
        onReward(balance);
    }

    public void onReward(String balance) {
        DataCenter.putString(KEY_BALANCE, balance);
    }

    public void onWithdraw(String balance) {
        DataCenter.putString(KEY_BALANCE, balance);
    }
}
