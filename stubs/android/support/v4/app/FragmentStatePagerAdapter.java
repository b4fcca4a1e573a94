// Stand-in for the Android support library's FragmentStatePagerAdapter: one fragment a page of a
// ViewPager, made by getItem and shown through the given FragmentManager.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    private Fragment current;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Shows the page's fragment in the container (the pager), in place of the page shown before.
     * Used by ViewPager.
     */
    public void showPage(ViewGroup container, int position) {
        android.app.FragmentTransaction transaction = fragmentManager.framework().beginTransaction();
        if (current != null) {
            transaction.remove(current);
        }
        current = null;
        if (position >= 0 && position < getCount()) {
            // Unlike the library, no neighbouring pages are kept and no state is saved: getItem
            // runs each time.
            current = getItem(position);
            transaction.add(container.getId(), current);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
