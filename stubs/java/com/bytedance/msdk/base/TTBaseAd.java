// Stand-in for the ad mediation SDK's internal loaded-ad type, named by the ecpm lookup.
package com.bytedance.msdk.base;

public class TTBaseAd {
}
