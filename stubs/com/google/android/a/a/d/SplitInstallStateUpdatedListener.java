// Stand-in for Play Core's SplitInstallStateUpdatedListener, in the package the code names:
// com.google.android.a.a.d.
package com.google.android.a.a.d;

public interface SplitInstallStateUpdatedListener {

    /** Called with each install session state update. */
    void a(SplitInstallSessionState state);
}
