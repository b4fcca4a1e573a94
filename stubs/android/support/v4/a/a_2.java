// Stand-in for the Android support library's ContextCompat (android.support.v4.content): the
// drawable lookup the code uses.
package android.support.v4.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {
    /** The drawable resource, for the context's theme. */
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
