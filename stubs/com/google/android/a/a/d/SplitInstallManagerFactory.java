// Stand-in for Play Core's SplitInstallManagerFactory, in the package the code names:
// com.google.android.a.a.d. One manager for the process.
package com.google.android.a.a.d;

import android.content.Context;

public class SplitInstallManagerFactory {

    private static SplitInstallManager manager;

    private SplitInstallManagerFactory() {
    }

    /** The install manager (create). */
    public static synchronized SplitInstallManager a(Context context) {
        if (manager == null) manager = new SplitInstallManager();
        return manager;
    }
}
