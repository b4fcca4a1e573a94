// Stand-in for Play Core's SplitInstallSessionState
// (com.google.android.play.core.splitinstall.SplitInstallSessionState). Never created by the
// stand-in manager, since no install is ever requested.
package com.google.android.play.core.splitinstall;

import android.app.PendingIntent;

import java.util.List;

public class SplitInstallSessionState {

    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final List<String> moduleNames;
    private final PendingIntent resolutionIntent;

    public SplitInstallSessionState(int status, int errorCode, long bytesDownloaded,
            long totalBytesToDownload, List<String> moduleNames, PendingIntent resolutionIntent) {
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = moduleNames;
        this.resolutionIntent = resolutionIntent;
    }

    /** Session status (2 downloading, 4 installing, 5 installed, 6 failed, 8 needs confirmation). */
    public int status() {
        return status;
    }

    /** Error code. */
    public int errorCode() {
        return errorCode;
    }

    /** Bytes downloaded so far. */
    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    /** Total bytes to download. */
    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    /** Names of the modules in the session. */
    public List<String> moduleNames() {
        return moduleNames;
    }

    /** Intent for the user's confirmation. */
    public PendingIntent resolutionIntent() {
        return resolutionIntent;
    }
}
