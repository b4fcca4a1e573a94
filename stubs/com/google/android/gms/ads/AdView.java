// Stand-in for AdMob's banner view (com.google.android.gms.ads.AdView). Not the library: no ad
// service is reached, so a banner never loads and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a banner; there is no ad service, so nothing loads and nothing is shown. */
    public void loadAd(AdRequest request) {
    }
}
