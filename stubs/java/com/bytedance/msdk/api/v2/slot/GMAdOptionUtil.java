// Stand-in for the ad mediation SDK's per-network slot options; the stand-in ignores them.
package com.bytedance.msdk.api.v2.slot;

public class GMAdOptionUtil {
    public static Option.Builder getGMAdSlotGDTOption() {
        return new Option.Builder();
    }

    public static Option.Builder getGMAdSlotBaiduOption() {
        return new Option.Builder();
    }

    public static class Option {
        public static class Builder {
            public Builder setGDTAutoPlayMuted(boolean muted) {
                return this;
            }

            public Option build() {
                return new Option();
            }
        }
    }
}
