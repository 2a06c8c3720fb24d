package com.valrera.android.xsbusi;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events, sent to AppLog.
 */
public class XSSdk {

    public static void onEvent(String event) {
        AppLog.onEventV3(event, null);
    }

    /**
     * params is a JSON object text whose fields become the event's parameters. Text that is not
     * JSON sends the event without parameters.
     */
    public static void onEvent(String event, String params) {
        try {
            AppLog.onEventV3(event, new JSONObject(params));
        } catch (JSONException e) {
            onEvent(event);
        }
    }
}
