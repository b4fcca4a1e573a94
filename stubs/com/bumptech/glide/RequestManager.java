// Stand-in for Glide's RequestManager: what Glide.with(Context) returns; asBitmap() or load(...)
// begin a RequestBuilder.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** The result is a Bitmap; this loader always decodes to one. */
    public RequestBuilder asBitmap() {
        return new RequestBuilder(context);
    }

    public RequestBuilder load(String model) {
        return new RequestBuilder(context).load(model);
    }
}
