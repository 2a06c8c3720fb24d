/*
 * The result of an unlock: code, message and amount as text. The empty constructor leaves all
 * three null.
 */
package com.valrera.android.xsbusi.module;

public class UnlockResult {
    public String code;
    public String msg;
    public String amount;

    public UnlockResult() {
    }

    public UnlockResult(String code, String msg, String amount) {
        this.code = code;
        this.msg = msg;
        this.amount = amount;
    }
}
