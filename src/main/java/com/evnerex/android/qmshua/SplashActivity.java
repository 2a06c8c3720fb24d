package com.evnerex.android.qmshua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.valrera.android.sdk.mediation.MediationManger;

/**
 * Launcher: shows the splash ad, then opens the main screen once the ad is dismissed, missing,
 * failed or timed out.
 */
public class SplashActivity extends Activity {
    private boolean mainOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MediationManger.showSplashAd(this, findViewById(R.id.splash_container), new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean b) {
            }

            @Override
            public void onNoAdError(AdError adError) {
                openMain();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                openMain();
            }

            @Override
            public void onAdLoadTimeout() {
                openMain();
            }
        });
    }

    /**
     * Several callbacks can end one splash (e.g. a failed show then a dismiss), so only the first
     * opens the main screen; a splash the user has left (back) opens nothing.
     */
    private void openMain() {
        if (mainOpened || isFinishing()) {
            return;
        }
        mainOpened = true;
        startActivity(new Intent(this, ShuaMiMainActivity.class));
        finish();
    }
}
