package com.evnerex.android.qmshua;

import com.valrera.android.sdk.ValreRaApplication;
import com.evnerex.android.qmshua.dputils.DPManager;

public class App extends ValreRaApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // DPManager waits for mediation init, which super.onCreate starts.
        DPManager.getInstance().init(this);
    }
}
