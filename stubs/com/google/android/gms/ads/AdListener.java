// Stand-in for AdMob's ad event listener (com.google.android.gms.ads.AdListener).
// Callers override the events they care about; the rest do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
