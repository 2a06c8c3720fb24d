// Stand-in for AnyThink's extra splash info handed to onAdDismiss.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
