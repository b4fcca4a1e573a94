// Stand-in for the Android support library's AppCompatActivity, built on the framework's
// android.app.Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private ActionBar actionBar;

    /** The activity's fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /** The activity's action bar. */
    public ActionBar getSupportActionBar() {
        // Never null here, unlike the library, which gives null when the theme has no action bar.
        if (actionBar == null) {
            actionBar = new ActionBar(this);
        }
        return actionBar;
    }
}
