// Stand-in for Play Core's SplitInstallHelper
// (com.google.android.play.core.splitinstall.SplitInstallHelper). Plain: no module is installed,
// so there is no app info to update.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallHelper {

    private SplitInstallHelper() {
    }

    /** Refreshes the app info after a module install; nothing to do here. */
    public static void updateAppInfo(Context context) {
    }
}
