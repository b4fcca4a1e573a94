// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics). Plain: no crash service;
// reported exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
