// Stand-in for AdMob's full-screen ad (com.google.android.gms.ads.InterstitialAd). Not the
// library: no ad ever loads; each load reports a failed load (no fill) to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Nothing can load, so the listener (if any) hears of a failed load on the main thread. */
    public void loadAd(AdRequest request) {
        // The ad unit id is never checked here, unlike AdMob, which throws when loadAd comes
        // before setAdUnitId.
        final AdListener listener = adListener;
        if (listener == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }
}
