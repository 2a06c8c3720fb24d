/*
 * Signs the user in with WeChat, then posts that user with the device values from UnityNative to
 * the bind endpoint. On a "0" code the server's name and avatar are stored before the callback is
 * told. Every outcome reaches the callback through a main-thread Handler: success, a server code,
 * an answer that cannot be read, or a network error.
 */
package com.valrera.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.standin.wechat.WeChatSignIn;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

/**
 * WeChat sign-in, then the server's binding of that user. The bound name and avatar are kept by
 * UnityNative. The callback is answered on the main thread.
 */
public class WxHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface WXLoginResultCallback {
        void onWxBindSuccess();

        void onWxBindError(String errorMsg);
    }

    /**
     * The sign-in runs on the calling thread before the request is made.
     */
    public static void wxLogin(WXLoginResultCallback callback) {
        WeChatSignIn.User user = WeChatSignIn.signIn();
        JSONObject body = new JSONObject();
        body.put("phoneId", UnityNative.getPhoneID());
        body.put("mobileInfo", UnityNative.GetDeviceInfo());
        body.put("flag", UnityNative.GetRandomId());
        body.put("ab", UnityNative.GetUAParam());
        body.put("openId", user.openId);
        body.put("nickName", user.nickName);
        body.put("avatar", user.avatar);
        HttpRequestHelper.post("xigua/wx/bind", body.toJSONString(), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String text) {
                try {
                    JSONObject resp = JSON.parseObject(text);
                    // Any code but "0" reports the server's msg.
                    if ("0".equals(resp.getString("code"))) {
                        JSONObject data = resp.getJSONObject("data");
                        // The user is saved before the success is posted, so the callback can
                        // already read the name and avatar through UnityNative.
                        UnityNative.saveWxUser(data.getString("nickName"), data.getString("avatar"));
                        handler.post(callback::onWxBindSuccess);
                    } else {
                        handler.post(() -> callback.onWxBindError(resp.getString("msg")));
                    }
                } catch (Exception e) {
                    // Any exception while reading the answer, such as a missing data object,
                    // reports a fixed message instead.
                    handler.post(() -> callback.onWxBindError("数据处理异常"));
                }
            }

            @Override
            public void onRequestError() {
                // A failed request reports a different fixed message.
                handler.post(() -> callback.onWxBindError("请检查您的网络链接"));
            }
        });
    }
}
