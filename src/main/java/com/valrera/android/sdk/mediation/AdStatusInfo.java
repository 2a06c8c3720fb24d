package com.valrera.android.sdk.mediation;

/**
 * A video slot's state as checkAdStatus reports it: ready, loading, and the eCPM of the ready ad.
 */
public class AdStatusInfo {
    private final boolean isReady;
    private final boolean loading;
    private final TopAdInfo topAdInfo;

    public AdStatusInfo(boolean isReady, boolean loading, double ecpm) {
        this.isReady = isReady;
        this.loading = loading;
        this.topAdInfo = new TopAdInfo(ecpm);
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isLoading() {
        return loading;
    }

    public TopAdInfo getATTopAdInfo() {
        return topAdInfo;
    }

    public static class TopAdInfo {
        private final double ecpm;

        TopAdInfo(double ecpm) {
            this.ecpm = ecpm;
        }

        public double getEcpm() {
            return ecpm;
        }
    }
}
