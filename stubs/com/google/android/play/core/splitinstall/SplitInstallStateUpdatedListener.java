// Stand-in for Play Core's SplitInstallStateUpdatedListener
// (com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener).
package com.google.android.play.core.splitinstall;

public interface SplitInstallStateUpdatedListener {

    /** Called with each install session state update. */
    void onStateUpdate(SplitInstallSessionState state);
}
