// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
// Not the library: fetching reads key=value lines (java.util.Properties format) from the local
// file named by the system property photosuit.remoteconfig.file; activating makes the fetched
// values current.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    /** System property naming the local file that stands for the remote config server. */
    public static final String CONFIG_FILE_PROPERTY = "photosuit.remoteconfig.file";

    private static final Pattern TRUE_VALUES =
            Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Properties fetched;
    private Properties current = new Properties();

    private FirebaseRemoteConfig() {
    }

    /** The shared instance. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Sets the config settings. */
    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /** Information about this instance: its settings. */
    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * Fetches the values from the local file on a background thread. The task fails when the
     * property is not set or the file cannot be read. Every fetch reads the file again.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored, so every fetch rereads the file, unlike Firebase,
        // which serves cached values within that window.
        final Task<Void> task = new Task<>();
        final String fileName = System.getProperty(CONFIG_FILE_PROPERTY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fileName == null || fileName.isEmpty()) {
                        throw new FileNotFoundException("Remote config file not set (system property "
                                + CONFIG_FILE_PROPERTY + ")");
                    }
                    Properties values = new Properties();
                    InputStream in = new FileInputStream(new File(fileName));
                    try {
                        values.load(new InputStreamReader(in, "UTF-8"));
                    } finally {
                        in.close();
                    }
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = values;
                    }
                    task.setResult(null);
                } catch (IOException e) {
                    task.setException(e);
                }
            }
        }, "RemoteConfigFetch").start();
        return task;
    }

    /** Activates the last fetched values; false when nothing new was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        current = fetched;
        fetched = null;
        return true;
    }

    /** The current value of key, or "" when there is none. */
    public synchronized String getString(String key) {
        return current.getProperty(key, "");
    }

    /** The current value of key read as a boolean (true, 1, yes, on...), false when there is none. */
    public synchronized boolean getBoolean(String key) {
        return TRUE_VALUES.matcher(current.getProperty(key, "").trim()).matches();
    }
}
