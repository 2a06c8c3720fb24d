/*
 * Supplies fixed placement ID strings and ad type names for the mediation SDK through static
 * getters that return the constants unchanged; GMADRewardManager2 loads with getReward2AdId.
 */
package com.valrera.android.sdk.mediation.msdk;

import java.util.HashMap;

public class GMAdID {

    private static final String NATIVE_PLACEMENTID = "102289870";
    private static final String FULL_PLACEMENTID = "102289869";
    private static final String INTERSTITIAL_PLACEMENTID = "102291007";
    private static final String REWARD_PLACEMENTID = "102290908";
    private static final String REWARD_PLACEMENTID2 = "102290238";
    /**
     * Empty, and no getter returns it.
     */
    private static final String BANNER_PLACEMENTID = "";

    public static final String APPID = "YOUR_GROMORE_APP_ID";
    public static final String ADKEY = "YOUR_GROMORE_APP_KEY";

    public static final String BANNER_AD = "banner";
    public static final String FULL_VIDEO = "full_video";
    public static final String INTERSTITIAL = "interstitial";
    public static final String NATIVE_AD = "native";
    public static final String REWARD_VIDEO = "reward_video";
    /**
     * Unlike the other public name constants, SPLASH holds a numeric ID string rather than a type
     * name.
     */
    public static final String SPLASH = "102289193";

    /**
     * Has an empty body.
     */
    public static void init(){
    }

    /**
     * Public mutable maps that nothing in this class fills or reads.
     */
    public static HashMap<String, String> hashMapFull = new HashMap<>();
    public static HashMap<String, String> hashMapReward = new HashMap<>();


    public static String getNativeAd(){
        return NATIVE_PLACEMENTID;
    }

    public static String getFullAdId(){
        return FULL_PLACEMENTID;
    }

    public static String getInterAdId(){
        return INTERSTITIAL_PLACEMENTID;
    }

    public static String getRewardAdId(){
        return REWARD_PLACEMENTID;
    }

    public static String getReward2AdId(){
        return REWARD_PLACEMENTID2;
    }


}
