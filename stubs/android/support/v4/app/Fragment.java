// Stand-in for the Android support library's Fragment (android.support.v4.app.Fragment), built on
// the framework's android.app.Fragment.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    /** onCreate as the code overrides it. */
    public void a(Bundle savedInstanceState) {
    }

    /** The context of the host, null while not attached. */
    public final Context j() {
        return getContext();
    }

    /** Whether the fragment is added to its activity. */
    public final boolean r() {
        return isAdded();
    }

    /** The manager of this fragment's own child fragments. */
    public final FragmentManager o() {
        return new FragmentManager(getChildFragmentManager());
    }

    /** Sets the arguments. */
    public void g(Bundle args) {
        setArguments(args);
    }
}
