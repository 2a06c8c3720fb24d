/*
 * Sign-reward claim outcome: code "0" with amount, otherwise null amount.
 */
package com.valrera.android.xsbusi.gamemodule;

public class SignRewardResult {
    public String code;
    public String amount;

    public SignRewardResult(String code, String amount) {
        this.code = code;
        this.amount = amount;
    }
}
