// Stand-in for Play Core's SplitInstallHelper, in the package the code names:
// com.google.android.a.a.d. Plain: no module is installed, so there is no app info to update.
package com.google.android.a.a.d;

import android.content.Context;

public class SplitInstallHelper {

    private SplitInstallHelper() {
    }

    /** Refreshes the app info after a module install (updateAppInfo); nothing to do here. */
    public static void a(Context context) {
    }
}
