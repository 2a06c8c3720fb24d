/*
 * Contract that each reward or full-screen video provider meets, so AdVideoHelper can preload,
 * read readiness and eCPM, show an ad, and switch providers.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public interface IAdVideoService {
    public void preLoad();

    public AdStatusInfo checkAdStatus();

    public void showVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner onAdShowListner);

    void clearPlay();

    String getVideoType();

    void onNewSubActivityCreate(Activity activity);

    void onNewSubActivityDestroy();
}
