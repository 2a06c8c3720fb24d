/*
 * Mutable holder for one ad request. The caller fills what is asked for, and the remaining fields
 * (completion, bidding, preCpm, ad source id, flag) are filled after the ad shows. Every getter
 * and setter is a plain field access with no checks, so any field never set stays null, false or
 * 0. The interstitial manager passes the same instance unchanged to the listener's error, show and
 * reward callbacks, so whatever was set on it travels with each report.
 */
package com.valrera.android.sdk.bean;

/**
 * One ad request: what is asked for (id, source, type, cooldown and red-packet flags) and what the
 * mediation reports back once it shows. The getters also give AdVideoHelper's JSON error report
 * its content.
 */
public class AdData {
    private String id;
    private String source;
    private String type;
    private boolean cdIgnor;
    private boolean redPacket;
    private boolean complete;
    private String bidding;
    /**
     * Stored as float, so a cpm given as a double loses precision here.
     */
    private float preCpm;
    private String adSourceId;
    private String flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCdIgnor() {
        return cdIgnor;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public boolean isRedPacket() {
        return redPacket;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getBidding() {
        return bidding;
    }

    public void setBidding(String bidding) {
        this.bidding = bidding;
    }

    public float getPreCpm() {
        return preCpm;
    }

    public void setPreCpm(float preCpm) {
        this.preCpm = preCpm;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
