// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings), in the short form
// the code names it: com.google.firebase.f.f with its builder f.a_2.
package com.google.firebase.f;

public class f {

    private final boolean developerModeEnabled;

    private f(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    /** Whether developer mode is on. */
    public boolean a() {
        return developerModeEnabled;
    }

    public static class a_2 {

        private boolean developerModeEnabled;

        /** Turns developer mode on or off. */
        public a_2 a(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        /** Builds the settings. */
        public f a() {
            return new f(developerModeEnabled);
        }
    }
}
