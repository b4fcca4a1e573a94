// Stand-in for Firebase Remote Config's info object
// (com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo): the code only reads its settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** The config settings. */
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
