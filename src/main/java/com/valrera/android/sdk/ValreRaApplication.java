/*
 * Sets up the shared SDK state at process start: the static application and context are set first,
 * both config services are then asked to check for updates, and ad mediation starts last.
 */
package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

/**
 * The SDK's Application: fetches the start-up settings and the red-packet config, then starts the
 * ad mediation.
 */
public class ValreRaApplication extends Application {
    /**
     * Null until onCreate runs.
     */
    public static ValreRaApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        XSBusi.context = this;
        ServiceManager.getService(InitConfigService.class).checkConfigUpdate();
        ServiceManager.getService(RedPacketServiceV3.class).checkConfigUpdate();
        MediationManger.initMediation(this);
    }
}
