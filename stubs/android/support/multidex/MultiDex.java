// Stand-in for the Android support library's MultiDex (android.support.multidex.MultiDex). The host
// loads all classes from one class path, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    /**
     * Does nothing here, unlike the library, which loads secondary dex files on platforms before
     * API 21.
     */
    public static void install(Context context) {
    }
}
