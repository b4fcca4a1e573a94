// Stand-in for Play Core's SplitCompat (com.google.android.play.core.splitcompat.SplitCompat), in
// the package the code names: com.google.android.a.a.c. Plain: no feature module is ever
// installed, so there is nothing to add to the context.
package com.google.android.a.a.c;

import android.content.Context;

public class SplitCompat {

    private SplitCompat() {
    }

    /** Installs the downloaded modules into the context (install); there are none. */
    public static boolean b(Context context) {
        return true;
    }
}
