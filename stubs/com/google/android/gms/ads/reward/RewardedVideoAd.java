// Stand-in for AdMob's rewarded video ad (com.google.android.gms.ads.reward.RewardedVideoAd).
// Not the library: no video ever loads, so the app itself never gets a reward. Only a test's own
// call to testReward hands a reward to the listener of the current ad.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    /** The ad most recently handed out by MobileAds. */
    private static RewardedVideoAd current;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    private RewardedVideoAd() {
    }

    /** Used by MobileAds.getRewardedVideoAdInstance. */
    public static synchronized RewardedVideoAd create() {
        current = new RewardedVideoAd();
        return current;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Nothing can load, so the listener (if any) hears of a failed load on the main thread. */
    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener l = listener;
        if (l == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }

    /**
     * Test hook (not in the library): delivers onRewarded(new RewardItem()) to the
     * listener of the current ad, on the calling thread. Returns false when there is no current
     * ad or it has no listener.
     */
    public static boolean testReward() {
        RewardedVideoAd ad;
        synchronized (RewardedVideoAd.class) {
            ad = current;
        }
        if (ad == null || ad.listener == null) return false;
        ad.listener.onRewarded(new RewardItem());
        return true;
    }
}
