// Stand-in for Play Core's SplitInstallManager (feature module installs), in the package the
// code names: com.google.android.a.a.d. Plain: no install is ever requested, so no state update
// is ever sent to the registered listeners.
package com.google.android.a.a.d;

import java.util.ArrayList;
import java.util.List;

public class SplitInstallManager {

    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();

    SplitInstallManager() {
    }

    /** Registers a listener for install state updates. */
    public synchronized void a(SplitInstallStateUpdatedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Unregisters a listener. */
    public synchronized void b(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }
}
