// Stand-in for the ad mediation SDK's error; the stand-in ads never fail, so none is made here.
package com.bytedance.msdk.api;

public class AdError {
    public int code;
}
