// Stand-in for the ad mediation SDK's splash slot; the stand-in ignores its settings.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash {
    /**
     * These setters ignore their arguments, unlike the real builder; setTimeOut sets no load
     * timeout.
     */
    public static class Builder {
        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setSplashPreLoad(boolean preLoad) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdOptionUtil.Option option) {
            return this;
        }

        public Builder setSplashButtonType(int type) {
            return this;
        }

        public Builder setDownloadType(int type) {
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash();
        }
    }
}
