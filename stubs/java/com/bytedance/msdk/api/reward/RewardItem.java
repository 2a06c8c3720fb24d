// Stand-in for the ad mediation SDK's reward item, handed to onRewardVerify.
package com.bytedance.msdk.api.reward;

public class RewardItem {
}
