// Stand-in for the ad mediation SDK's legacy ad slot, built empty by the ecpm lookup.
package com.bytedance.msdk.api;

public class AdSlot {
    public static class Builder {
        public AdSlot build() {
            return new AdSlot();
        }
    }
}
