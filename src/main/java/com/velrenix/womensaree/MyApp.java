/*
 * Application class that sets up split and multidex class loading, initializes mobile ads and
 * keeps a static handle to itself. It also provides a lazily built Volley request queue and an
 * image loader that shares it.
 */
package com.velrenix.womensaree;

import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velrenix.ads.ImageCache;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitcompat.SplitCompatApplication;
import com.google.android.gms.ads.MobileAds;
import com.menwedding.photosuit.R;

public class MyApp extends SplitCompatApplication {
    public static final String TAG = "MyApp";

    private static MyApp instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from installed splits and secondary dex files
        // can load before onCreate runs.
        SplitCompat.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Sets a VM policy built with no detections, replacing any earlier VM policy.
        StrictMode.setVmPolicy(builder.build());
        // getInstance returns null until this line has run.
        instance = this;
        MobileAds.initialize(this, getResources().getString(R.string.admob_appId));
    }

    public static synchronized MyApp getInstance() {
        return instance;
    }

    /**
     * Created on first use and reused for every request after that; the image loader shares it.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null)
            imageLoader = new ImageLoader(getRequestQueue(), new ImageCache());
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
