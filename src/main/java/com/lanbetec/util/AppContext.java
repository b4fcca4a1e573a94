package com.lanbetec.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Application context and screen width shared by the picker screens and the ImageLoader; set by
 * init from the screen that opens first.
 */
public class AppContext {

    public static Context context;
    public static int screenWidth;

    public static void init(Activity activity) {
        // This is the application context, not the activity, so holding it statically keeps no
        // screen alive.
        context = activity.getApplicationContext();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Read once here, so it stays the width from the time of the last init.
        screenWidth = metrics.widthPixels;
    }
}
