// Stand-in for the Android support library's ContextCompat (android.support.v4.content): the
// drawable lookup the code uses.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    /** The drawable resource, for the context's theme. */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
