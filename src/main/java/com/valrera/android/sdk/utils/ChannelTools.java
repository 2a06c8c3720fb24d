/*
 * Reads the channel from the manifest on the first call and keeps it for later calls.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.sdk.ValreRaApplication;

/**
 * The distribution channel, read once from the manifest meta-data "CHANNEL".
 */
public class ChannelTools {
    private static String channel;

    public static String getChannel() {
        // A null channel, as when the meta-data has no such key, is looked up again on the next
        // call.
        if (channel == null) {
            try {
                ApplicationInfo info = ValreRaApplication.mApplication.getPackageManager().getApplicationInfo(
                        ValreRaApplication.mApplication.getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData.getString("CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package leaves an empty channel, which is kept, so the lookup is not
                // tried again.
                channel = "";
            }
        }
        return channel;
    }
}
