// Stand-in for the Android support library's ActionBar, over the framework's android.app.ActionBar.
// Where the window has no framework action bar (a no-title window), a custom view is shown at
// the top of the activity's content instead, as the support library's own bar would.
package android.support.v7.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ActionBar {
    private final Activity activity;
    private boolean showCustom;
    private View customView;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    private android.app.ActionBar bar() {
        return activity.getActionBar();
    }

    /** Shows home as an "up" arrow or not. */
    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        // With no framework bar these calls are ignored, unlike the library, whose own bar would
        // show them.
        if (bar() != null) {
            bar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /** Shows the title or not. */
    public void setDisplayShowTitleEnabled(boolean enabled) {
        if (bar() != null) {
            bar().setDisplayShowTitleEnabled(enabled);
        }
    }

    /** Shows the custom view or not. */
    public void setDisplayShowCustomEnabled(boolean enabled) {
        showCustom = enabled;
        if (bar() != null) {
            bar().setDisplayShowCustomEnabled(enabled);
        } else if (customView != null) {
            customView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets the custom view. */
    public void setCustomView(View view) {
        if (bar() != null) {
            bar().setCustomView(view);
            return;
        }
        if (customView != null) {
            ViewParent parent = customView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(customView);
            }
        }
        customView = view;
        if (view != null) {
            view.setVisibility(showCustom ? View.VISIBLE : View.GONE);
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
