/*
 * Starts the drama SDK only after mediation setup has finished, and hands out its widget factory.
 * Calls to getFactory that arrive before a successful init are queued in taskWaitForInitList; the
 * init listener runs them in order and then clears the list. A failed init is retried once, since
 * retryCount starts at 1, and after that the failure message is sent as a Unity event.
 */
package com.evnerex.android.qmshua.dputils;

import android.app.Application;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.UnityNative;

import java.util.ArrayList;
import java.util.List;

public class DPManager {
    public static List<Runnable> taskWaitForInitList = new ArrayList<>();
    private volatile static boolean HASINIT;
    private static DPManager sInstance;
    private int retryCount = 1;

    public static synchronized DPManager getInstance() {
        if (sInstance == null) {
            sInstance = new DPManager();
        }
        return sInstance;
    }

    public void init(Application application) {
        if (!MediationManger.HASINIT) {
            // Defers until mediation reports it is ready, then repeats the whole call with the
            // same application.
            MediationManger.addTaskAfterMediationInitOver(() -> init(application));
            return;
        }
        DPSdk.init(application, "SDK_Setting_5373956.json", new DPSdkConfig.Builder().needInitAppLog(false).initListener((isSuccess, msg) -> {
            if (isSuccess) {
                HASINIT = true;
                UnityNative.OnEvent("DPINIT:OK");
                for (Runnable runnable : taskWaitForInitList) {
                    runnable.run();
                }
                taskWaitForInitList.clear();
            } else {
                if (retryCount > 0) {
                    retryCount--;
                    init(application);
                } else {
                    UnityNative.OnEvent("DPINIT:" + msg);
                }
            }
        }).build());
    }

    public void getFactory(DPFactoryCallback factoryCallback) {
        if (HASINIT) {
            factoryCallback.onFactoryCreate(DPSdk.factory());
        } else {
            // The factory is fetched when the queued task runs, after init has reported success.
            taskWaitForInitList.add(() -> factoryCallback.onFactoryCreate(DPSdk.factory()));
        }
    }
}
