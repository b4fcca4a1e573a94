// Stand-in for Play Core's SplitInstallManager (com.google.android.play.core.splitinstall, feature
// module installs). Plain: no install is ever requested, so no state update is ever sent to the
// registered listeners.
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;

public class SplitInstallManager {

    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();

    SplitInstallManager() {
    }

    /** Registers a listener for install state updates. */
    public synchronized void registerListener(SplitInstallStateUpdatedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Unregisters a listener. */
    public synchronized void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }
}
