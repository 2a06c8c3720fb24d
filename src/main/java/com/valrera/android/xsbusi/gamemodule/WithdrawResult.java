package com.valrera.android.xsbusi.gamemodule;

public class WithdrawResult {
    public String code;
    public String msg;
    /**
     * The withdraw config has changed and should be loaded again.
     */
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        this.code = "" + code;
        this.msg = msg;
        this.refresh = refresh;
    }
}
