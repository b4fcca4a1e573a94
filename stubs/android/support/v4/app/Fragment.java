// Stand-in for the Android support library's Fragment (android.support.v4.app.Fragment), built on
// the framework's android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    /**
     * The manager of this fragment's own child fragments, as the support library's
     * getChildFragmentManager() gives it. It has another name here because the framework's
     * getChildFragmentManager(), which this class inherits, returns the framework's manager.
     */
    public final FragmentManager childFragmentManager() {
        return new FragmentManager(getChildFragmentManager());
    }
}
