// Stand-in for the ad mediation SDK's rewarded video slot; the stand-in ignores its settings.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotRewardVideo {
    /**
     * These setters ignore their arguments here, unlike the real builder, which keeps them.
     */
    public static class Builder {
        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdOptionUtil.Option option) {
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdOptionUtil.Option option) {
            return this;
        }

        public GMAdSlotRewardVideo build() {
            return new GMAdSlotRewardVideo();
        }
    }
}
