// Stand-in for AdMob's ad request (com.google.android.gms.ads.AdRequest) and its Builder.
// Carries nothing: no ad service is reached.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code for "the request went through but no ad came back". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
