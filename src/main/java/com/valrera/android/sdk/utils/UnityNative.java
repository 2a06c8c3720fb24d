package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bytedance.applog.AppLog;
import com.valrera.android.sdk.ValreRaApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Device and user values sent with every request, the WeChat binding, and event reporting to
 * AppLog.
 */
public class UnityNative {
    private static final String KEY_PHONE_ID = "phone_id";
    private static final String KEY_WX_NAME = "wx_name";
    private static final String KEY_WX_AVATAR = "wx_avatar";
    /**
     * New for each process start.
     */
    private static final String RANDOM_ID = UUID.randomUUID().toString();

    private static SharedPreferences getPrefs() {
        return ValreRaApplication.mApplication.getSharedPreferences("sdk_native", Context.MODE_PRIVATE);
    }

    /**
     * Made on first use and kept, so it stays the same across starts.
     */
    public static synchronized String getPhoneID() {
        String phoneId = getPrefs().getString(KEY_PHONE_ID, null);
        if (phoneId == null) {
            phoneId = UUID.randomUUID().toString().replace("-", "");
            getPrefs().edit().putString(KEY_PHONE_ID, phoneId).apply();
        }
        return phoneId;
    }

    public static String GetDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String GetRandomId() {
        return RANDOM_ID;
    }

    public static String GetUAParam() {
        return System.getProperty("http.agent", "");
    }

    public static void OnEvent(String key) {
        AppLog.onEventV3(key, null);
    }

    public static void OnEvent(String key, String jsonValue) {
        OnEventString(key, jsonValue);
    }

    /**
     * The value is a JSON object text whose fields become the event's parameters. A value that is
     * not JSON sends the event without parameters.
     */
    public static void OnEventString(String key, String jsonValue) {
        try {
            AppLog.onEventV3(key, new JSONObject(jsonValue));
        } catch (JSONException e) {
            OnEvent(key);
        }
    }

    public static void saveWxUser(String name, String avatar) {
        getPrefs().edit().putString(KEY_WX_NAME, name).putString(KEY_WX_AVATAR, avatar).apply();
    }

    public static boolean hasRegister() {
        return getUserWxName() != null;
    }

    public static String getUserWxName() {
        return getPrefs().getString(KEY_WX_NAME, null);
    }

    public static String getUserWxAvatar() {
        return getPrefs().getString(KEY_WX_AVATAR, null);
    }
}
