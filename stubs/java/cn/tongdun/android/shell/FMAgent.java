// Stand-in for the TongDun device agent: a random blackbox token once init has run, else empty.
package cn.tongdun.android.shell;

import android.content.Context;

import java.util.UUID;

public class FMAgent {
    public static final String ENV_PRODUCTION = "production";
    private static String blackbox = "";

    public static void init(Context context, String env) {
        blackbox = UUID.randomUUID().toString().replace("-", "");
    }

    public static String onEvent(Context context) {
        return blackbox;
    }
}
