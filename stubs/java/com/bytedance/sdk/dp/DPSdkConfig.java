// Stand-in for the short-drama content SDK's start-up config.
package com.bytedance.sdk.dp;

public class DPSdkConfig {
    InitListener initListener;

    public interface InitListener {
        void onInitComplete(boolean isSuccess, String msg);
    }

    public static class Builder {
        private final DPSdkConfig config = new DPSdkConfig();

        /**
         * The flag is ignored here, unlike the real builder.
         */
        public Builder needInitAppLog(boolean need) {
            return this;
        }

        public Builder initListener(InitListener listener) {
            config.initListener = listener;
            return this;
        }

        public DPSdkConfig build() {
            return config;
        }
    }
}
