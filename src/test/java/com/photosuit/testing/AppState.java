package com.photosuit.testing;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric keeps the app's static fields from one test to the next in the same sandbox: this
 * clears the process-wide state the remote values live in (AppConfig, the Remote Config stand-in,
 * AppUtils' cached promotion list) and the remote config file setting.
 */
public final class AppState {

    private AppState() {
    }

    /**
     * Clears the config-file setting, then nulls both singletons so the next getInstance builds
     * afresh; the apps list is emptied in place.
     */
    public static void reset() throws Exception {
        System.clearProperty("photosuit.remoteconfig.file");
        set(com.velrenix.ads.AppConfig.class, "instance", null);
        set(com.google.firebase.remoteconfig.FirebaseRemoteConfig.class, "instance", null);
        Field apps = com.velrenix.ads.AppUtils.class.getDeclaredField("apps");
        apps.setAccessible(true);
        ((List<?>) apps.get(null)).clear();
    }

    /**
     * Static fields only: Field.set gets a null target.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
