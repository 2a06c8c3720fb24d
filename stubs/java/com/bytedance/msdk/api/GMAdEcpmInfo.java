// Stand-in for the ad mediation SDK's eCPM info of a shown ad (preEcpm in cents, as a string).
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final String preEcpm;
    private final int reqBiddingType;
    private final String adNetworkRitId;

    public GMAdEcpmInfo(String preEcpm, int reqBiddingType, String adNetworkRitId) {
        this.preEcpm = preEcpm;
        this.reqBiddingType = reqBiddingType;
        this.adNetworkRitId = adNetworkRitId;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public int getReqBiddingType() {
        return reqBiddingType;
    }

    public String getAdNetworkRitId() {
        return adNetworkRitId;
    }
}
