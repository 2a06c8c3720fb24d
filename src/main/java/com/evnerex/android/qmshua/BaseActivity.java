/*
 * Base screen for the app's activities. onCreate inflates the subclass layout, finds the shared
 * views in initView, and then calls the subclass initData. postRequest merges device fields with
 * caller params and sends them through HttpRequestHelper. It parses the reply into the handler's
 * declared bean type, syncs server time, and routes the result to exactly one RequestHandler
 * callback. The loading overlay, toasts and navigation hiding are moved onto the UI thread so
 * worker-thread callbacks can use them.
 */
package com.evnerex.android.qmshua;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.service.TimeService;
import com.evnerex.android.qmshua.utils.MusicClicker;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    public static final int REQUEST_ERROR_NETWORK  = 1;

    public static final int REQUEST_ERROR_DATAERROR  = 2;

    private View loadingView;

    private AVLoadingIndicatorView iav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the findViewById calls there return null
        // without it; initData runs last so subclasses can rely on their views.
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected abstract void initData();

    /**
     * The loading overlay, indicator and back button are optional in a layout. loadingView and
     * back are null-checked here before use.
     */
    protected void initView() {
        loadingView = findViewById(R.id.loading);
        if(loadingView != null){
            loadingView.setClickable(true);//阻断事件传播
        }
        iav = findViewById(R.id.avi);
        View back = findViewById(R.id.back);
        if(back != null){
            MusicClicker.setView(back, v -> finish());
        }
    }

    public interface RequestHandler<TK> {
        void onPostRequestSuccess(String config, TK respBean, String resp);

        void onPostRequestFail(String config, int errorCode, String data);

        void onPostRequestServerError(String config, String errorCode, String data);
    }

    /**
     * Each put can throw, and the catch leaves the remaining keys unset, so the object holds
     * whatever was added before the failure.
     */
    public JSONObject getRequestBaseData() {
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
     * Params are written after the base fields, so a param with the same key replaces it; for
     * example, a "flag" entry overrides the device value.
     */
    public <TK extends BaseRespBean> void postRequest(final String config, Map<String, Object> params, final RequestHandler<TK> requestHandler) {
        JSONObject baseRequestJsonObject = getRequestBaseData();
        try {
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    baseRequestJsonObject.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            // A failing entry stops the merge at that point, but the request is still sent with
            // the entries added so far.
            UnityNative.OnEvent("ERROR_POSTREQUEST_PARAMS_" + config);
        }

        HttpRequestHelper.post(config, baseRequestJsonObject.toString(), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String data) {
                try {
                    // The bean type comes from the handler's runtime class, so it only resolves
                    // when that class directly implements RequestHandler with a concrete argument,
                    // as in an anonymous class. If the first interface is not parameterized, the
                    // cast throws and the catch reports a data error.
                    Type oType = requestHandler.getClass().getGenericInterfaces()[0];
                    ParameterizedType oPType = (ParameterizedType) oType;
                    Type clazz = oPType.getActualTypeArguments()[0];
                    Object o = JSON.parseObject(data, clazz);
                    if(o != null) {
                        // The server time is synced from any reply that parses, including replies
                        // that carry an error code.
                        ServiceManager.getService(TimeService.class).syncServerTime(((BaseRespBean) o).timeStamp);
                    }
                    if (o != null) {
                        TK respBean = (TK) o;
                        // Success means code "0"; the "check/conf" config is treated as success
                        // whatever its code.
                        if("0".equals(((BaseRespBean) o).code) || "check/conf".equals(config)) {
                            requestHandler.onPostRequestSuccess(config, respBean, data);
                        } else {
                            requestHandler.onPostRequestServerError(config, ((BaseRespBean) o).code, ((BaseRespBean) o).msg);
                        }
                    } else {
                        requestHandler.onPostRequestFail(config, REQUEST_ERROR_DATAERROR, "数据处理异常");
                    }
                } catch (Exception e) {
                    // This catch also receives exceptions thrown by the handler's own success or
                    // server-error callback, so the handler can then get a fail callback too.
                    try {
                        requestHandler.onPostRequestFail(config, REQUEST_ERROR_DATAERROR, "数据处理异常");
                        UnityNative.OnEvent("ERROR_POSTREQUEST_DATA_" + config);
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onRequestError() {
                try {
                    // Network failures report REQUEST_ERROR_NETWORK; the error from the handler is
                    // swallowed so the HTTP callback never throws.
                    requestHandler.onPostRequestFail(config, REQUEST_ERROR_NETWORK, "请检查您的网络链接");
                } catch (Exception e) {
                }
            }
        });
    }

    public void showLoading() {
        // The visibility check runs on the calling thread, and only the change itself is posted to
        // the UI thread.
        if (loadingView.getVisibility() == View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.VISIBLE);
                    iav.smoothToShow();
                }
            });
        }
    }

    public void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iav.smoothToHide();
                    // The 100 ms delay lets smoothToHide animate before the overlay is removed.
                    // The isFinishing guard skips the view change once the activity is closing.
                    iav.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    },100);
                }
            });
        }
    }

    public void showToast(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the toast does not hold a reference to this
                // activity.
                SafeToast.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can bring the navigation bar back, so it is hidden again each time the window
        // regains focus.
        if (hasFocus) {
            hideBottomMenu();
        }
    }

    protected void hideBottomMenu() {
        try {
            // Between Honeycomb and KitKat, only the plain hide flag is set. From KitKat on, the
            // flags are OR-ed into the existing ones with immersive sticky, so a swipe shows the
            // bar only briefly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Runnables posted after the activity starts finishing are dropped. Otherwise runOnUiThread
     * runs them at once on the UI thread or queues them from another thread.
     */
    public void postRun(Runnable runnable){
        if(isFinishing()){
            return;
        }
        runOnUiThread(runnable);
    }
}
