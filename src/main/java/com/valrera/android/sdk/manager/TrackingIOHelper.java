package com.valrera.android.sdk.manager;

/**
 * Install attribution. No attribution is ever received in this build.
 */
public class TrackingIOHelper {

    public static boolean hasTKIOAttr() {
        return false;
    }
}
