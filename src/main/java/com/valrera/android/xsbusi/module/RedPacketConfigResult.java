/*
 * Carries a result code, message, task id and the red packet it concerns. The int code is stored
 * as decimal text, so 0 becomes "0".
 */
package com.valrera.android.xsbusi.module;

public class RedPacketConfigResult {
    public String code;
    public String msg;
    public int taskId;
    public RedPacketRewardConfig config;

    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig config) {
        this.code = "" + code;
        this.msg = msg;
        this.config = config;
    }

    public RedPacketConfigResult(int code, String msg, int taskId, RedPacketRewardConfig config) {
        // Delegates to the three-argument constructor; the other constructor leaves taskId at 0.
        this(code, msg, config);
        this.taskId = taskId;
    }
}
