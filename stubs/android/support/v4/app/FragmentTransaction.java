// Stand-in for the Android support library's FragmentTransaction, wrapping the framework's
// android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment into the container view with this id, under the tag. */
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** Removes the fragment. */
    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Commits. */
    public int commit() {
        return transaction.commit();
    }

    /** Commits, allowing the activity's state to be lost. */
    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
