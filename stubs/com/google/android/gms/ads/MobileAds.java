// Stand-in for AdMob's entry point (com.google.android.gms.ads.MobileAds). No ad service.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    /** A new rewarded video ad; it becomes the one that RewardedVideoAd.testReward reaches. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return RewardedVideoAd.create();
    }
}
