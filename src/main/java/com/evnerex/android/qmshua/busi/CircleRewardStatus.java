/*
 * Plain holder of circle reward progress, saved by DramaCircleHelper as JSON.
 */
package com.evnerex.android.qmshua.busi;

public class CircleRewardStatus {
    public int circleCount;
    public int circlePeriod;
    public int circleDegree;
    public int plan;
    public int userPlan;
}
