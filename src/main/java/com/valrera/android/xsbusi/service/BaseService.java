package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

/**
 * A service with a server config of type T. The config is kept in DataCenter as JSON and read
 * back when the service is made, so the last loaded config is there before the first fetch.
 */
public abstract class BaseService<T extends BaseRespBean> {
    private static final int REQUEST_ERROR_NETWORK = 1;

    private static final int REQUEST_ERROR_DATAERROR = 2;

    private static final int UPDATE_TRIES = 3;
    private static final long UPDATE_RETRY_DELAY = 2000;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    protected T config;

    /**
     * T as the subclass gives it, e.g. RedPacketConfigV2 for BaseService<RedPacketConfigV2>.
     */
    private final Type configType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    public interface RequestHandler<TK> {
        void onPostRequestSuccess(String action, TK respBean, String resp);

        void onPostRequestFail(String action, int errorCode, String data);

        void onPostRequestServerError(String action, String errorCode, String data);
    }

    public BaseService() {
        String saved = DataCenter.getString(getConfigKey(), null);
        if (saved != null) {
            config = JSON.parseObject(saved, configType);
        }
    }

    private String getConfigKey() {
        return "SERVICE_CONFIG_" + getClass().getSimpleName();
    }

    protected abstract String getRequestAction();

    protected Map<String, Object> getRequestParams() {
        return null;
    }

    /**
     * checkConfigUpdate fetches only while this is true.
     */
    protected boolean isExpired() {
        return true;
    }

    /**
     * A blocked service gets no retries: each checkConfigUpdate makes one attempt, and a failure
     * goes straight to onUpdateConfigFailOver. Others retry a failed fetch up to 3 attempts in
     * all, 2 s apart, before onUpdateConfigFailOver.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }

    protected void onUpdateConfigSuccess() {
    }

    /**
     * Called once the last attempt of a fetch has failed.
     */
    protected void onUpdateConfigFailOver() {
    }

    protected void restoreConfig() {
        DataCenter.putString(getConfigKey(), JSON.toJSONString(config));
    }

    public void checkConfigUpdate() {
        if (isExpired()) {
            updateConfig(isUpdateBlocked() ? 1 : UPDATE_TRIES);
        }
    }

    private void updateConfig(int tries) {
        post(getRequestAction(), getRequestParams(), configType, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String action, T respBean, String resp) {
                config = respBean;
                restoreConfig();
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String data) {
                onUpdateConfigFail(tries);
            }

            @Override
            public void onPostRequestServerError(String action, String errorCode, String data) {
                onUpdateConfigFail(tries);
            }
        });
    }

    private void onUpdateConfigFail(int tries) {
        if (tries > 1) {
            handler.postDelayed(() -> updateConfig(tries - 1), UPDATE_RETRY_DELAY);
        } else {
            onUpdateConfigFailOver();
        }
    }

    /**
     * Any exception stops the filling. Fields after the failing one are missing, but the partial
     * object is still sent.
     */
    private static JSONObject getRequestBaseData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneId", UnityNative.getPhoneID());
            jsonObject.put("mobileInfo", UnityNative.GetDeviceInfo());
            jsonObject.put("flag", UnityNative.GetRandomId());
            jsonObject.put("ab", UnityNative.GetUAParam());
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * The answer is parsed into the type argument of the handler's first implemented interface,
     * so the handler must implement RequestHandler<ConcreteBean> directly, as an anonymous class
     * does. The callbacks run on the request's background thread.
     */
    public static <TK extends BaseRespBean> void postRequest(String action, Map<String, Object> params, RequestHandler<TK> requestHandler) {
        post(action, params, null, requestHandler);
    }

    /**
     * respType null takes the type from the handler, as postRequest describes.
     */
    private static <TK extends BaseRespBean> void post(String action, Map<String, Object> params, Type respType,
                                                       RequestHandler<TK> requestHandler) {
        JSONObject baseRequestJsonObject = getRequestBaseData();
        try {
            // Caller entries are put after the base fields, so a key like "phoneId" replaces the
            // device value.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    baseRequestJsonObject.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            UnityNative.OnEvent("ERROR_POSTREQUEST_PARAMS_" + action);
        }

        HttpRequestHelper.post(action, baseRequestJsonObject.toString(), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String data) {
                try {
                    Type type = respType != null ? respType
                            : ((ParameterizedType) requestHandler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                    TK respBean = JSON.parseObject(data, type);
                    if (respBean != null) {
                        // Server time is synced from every parsed answer, whatever its code.
                        ServiceManager.getService(TimeService.class).syncServerTime(respBean.timeStamp);
                        if ("0".equals(respBean.code)) {
                            requestHandler.onPostRequestSuccess(action, respBean, data);
                        } else {
                            requestHandler.onPostRequestServerError(action, respBean.code, respBean.msg);
                        }
                    } else {
                        requestHandler.onPostRequestFail(action, REQUEST_ERROR_DATAERROR, "数据处理异常");
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown by the success or server error
                    // callback, which then gets a failure call as well.
                    try {
                        requestHandler.onPostRequestFail(action, REQUEST_ERROR_DATAERROR, "数据处理异常");
                        UnityNative.OnEvent("ERROR_POSTREQUEST_DATA_" + action);
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onRequestError() {
                try {
                    requestHandler.onPostRequestFail(action, REQUEST_ERROR_NETWORK, "请检查您的网络链接");
                } catch (Exception e) {
                }
            }
        });
    }
}
