// Stand-in for Glide's entry point (com.bumptech.glide.Glide): with(Context) starts a request.
// Our own small loader, not the library: see RequestBuilder for the work.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    private Glide() {
    }

    /** Starts a request bound to the application context of the given one. */
    public static RequestManager with(Context context) {
        // Unlike Glide, the request never follows an activity's lifecycle, so it is not cancelled
        // when the activity stops.
        return new RequestManager(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }
}
