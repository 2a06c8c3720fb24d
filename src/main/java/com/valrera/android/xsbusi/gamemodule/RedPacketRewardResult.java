/*
 * Holds one red-packet claim result, with the code kept as text.
 */
package com.valrera.android.xsbusi.gamemodule;

public class RedPacketRewardResult {
    public String code;
    public String msg;
    public String configId;
    public int type;
    public float amount;
    public int source;
    /**
     * Neither constructor sets huanChongStatus or isVideo, so they start false.
     */
    public boolean huanChongStatus;
    public boolean isVideo;

    /**
     * The int code becomes text, so 0 gives "0", and the other fields keep their defaults.
     */
    public RedPacketRewardResult(int code, String msg) {
        this.code = "" + code;
        this.msg = msg;
    }

    public RedPacketRewardResult(int code, String msg, String configId, int type, float amount, int source) {
        this(code, msg);
        this.configId = configId;
        this.type = type;
        this.amount = amount;
        this.source = source;
    }
}
