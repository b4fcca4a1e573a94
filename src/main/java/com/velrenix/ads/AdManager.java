/*
 * Keeps one interstitial ad and one rewarded video ad from the Google Mobile Ads SDK in static
 * fields, created on first use and reused by every caller. Each show method only creates and loads
 * its ad on the first call, shows it on a later call once it has loaded, and otherwise asks for
 * another load. Closing either ad starts a reload, so the next call usually finds one ready. The
 * rewarded listener reports a reward to whichever callback was passed most recently.
 */
package com.velrenix.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.menwedding.photosuit.R;
import com.elrivik.StickersFragment.EditorCallback;

public class AdManager {

    private static RewardedVideoAd rewardedVideoAd;
    private static InterstitialAd interstitialAd;
    /**
     * Overwritten on every showRewardedVideo call, even with null, so a reward goes to the latest
     * caller only.
     */
    private static EditorCallback rewardCallback;

    /**
     * Expects the AdView at index 0; when a second child exists it is hidden before the banner
     * loads, and a null container does nothing.
     */
    public static void showBanner(Context context, LinearLayout adContainer) {
        if (adContainer != null && adContainer.getChildCount() > 1) {
            adContainer.getChildAt(1).setVisibility(View.GONE);
            loadBannerAd((AdView) adContainer.getChildAt(0));
        } else if (adContainer != null) {
            loadBannerAd((AdView) adContainer.getChildAt(0));
        }
    }

    private static void loadBannerAd(AdView view) {
        view.setVisibility(View.VISIBLE);
        view.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The first call returns without showing anything, and a call made before the load finishes
     * only requests another load.
     */
    public static void showInterstitial(Context context, String placement) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Reloading on close is what lets the next call find a loaded ad.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void showRewardedVideo(final Activity activity, EditorCallback callback) {
        // Stored before the branch so the listener made on the first call reports to the newest
        // callback.
        rewardCallback = callback;

        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem rewardItem) {
                    if (rewardCallback != null)
                        rewardCallback.onDone();
                }

                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Reloads with the activity captured by the first call, not the one passed
                    // later.
                    loadRewardedVideo(activity);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });

            loadRewardedVideo(activity);
        } else {
            // With a null callback the call works only as a preload: it never shows the ad and
            // loads only if none is ready.
            if (rewardCallback != null) {
                if (rewardedVideoAd.isLoaded())
                    rewardedVideoAd.show();
                else
                    loadRewardedVideo(activity);
            } else {
                if (!rewardedVideoAd.isLoaded())
                    loadRewardedVideo(activity);
            }

        }
    }

    private static void loadRewardedVideo(Activity activity) {
        rewardedVideoAd.loadAd(activity.getString(R.string.admob_rewardedId), new AdRequest.Builder().build());
    }
}
