/*
 * Contract for an interstitial provider: show an ad with a listener, and follow sub-activity and
 * main-activity lifecycle events forwarded by the caller.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public interface IAdInterService {

    public void show(final Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner);

    void onNewSubActivityCreate(Activity activity);

    void onNewSubActivityDestroy();

    void onMainActivityResume();
}
