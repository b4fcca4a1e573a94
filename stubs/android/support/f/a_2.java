// Stand-in for the Android support library's MultiDex: install(Context). The host loads all
// classes from one class path, so there is nothing to install.
package android.support.f;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }
}
