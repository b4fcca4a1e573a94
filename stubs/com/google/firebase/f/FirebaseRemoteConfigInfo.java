// Stand-in for Firebase Remote Config's info object (FirebaseRemoteConfigInfo): the code only
// reads its settings through a().
package com.google.firebase.f;

public class FirebaseRemoteConfigInfo {

    private final f settings;

    FirebaseRemoteConfigInfo(f settings) {
        this.settings = settings;
    }

    /** The config settings. */
    public f a() {
        return settings;
    }
}
