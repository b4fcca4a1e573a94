// Stand-in for Play Core's SplitInstallManagerFactory
// (com.google.android.play.core.splitinstall.SplitInstallManagerFactory). One manager for the
// process.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallManagerFactory {

    private static SplitInstallManager manager;

    private SplitInstallManagerFactory() {
    }

    /** The install manager. */
    public static synchronized SplitInstallManager create(Context context) {
        if (manager == null) manager = new SplitInstallManager();
        return manager;
    }
}
