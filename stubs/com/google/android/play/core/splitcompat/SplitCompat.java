// Stand-in for Play Core's SplitCompat (com.google.android.play.core.splitcompat.SplitCompat).
// Plain: no feature module is ever installed, so there is nothing to add to the context.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {

    private SplitCompat() {
    }

    /** Installs the downloaded modules into the context; there are none. */
    public static boolean install(Context context) {
        return true;
    }
}
