// Stand-in for AdMob's reward description (com.google.android.gms.ads.reward.RewardItem).
package com.google.android.gms.ads.reward;

/** The callers read nothing from it. */
public class RewardItem {
}
