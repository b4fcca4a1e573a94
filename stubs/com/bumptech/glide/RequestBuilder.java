// Stand-in for Glide's RequestBuilder: load(String|File), apply(RequestOptions), into(ImageView |
// SimpleTarget<Bitmap>). Our own small loader: reads http(s) URLs, files and file paths, content and
// file Uris and "file:///android_asset/..." on a worker thread, decodes (scaled down to an override
// size if one is set) and delivers the Bitmap on the main thread. A failed load delivers nothing.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestBuilder {

    private static final String TAG = "Glide";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "glide-decode");
            t.setDaemon(true);
            return t;
        }
    });

    // The last request made for each ImageView (touched on the main thread only), so a recycled
    // list cell shows only its newest image.
    private static final Map<ImageView, RequestBuilder> VIEW_REQUESTS = new WeakHashMap<>();

    private final Context context;
    private Object model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String model) {
        this.model = model;
        return this;
    }

    public RequestBuilder load(File model) {
        this.model = model;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        // The view keeps its previous image until the new bitmap arrives. Glide instead clears the
        // view to its placeholder (none is set here) when a load starts.
        VIEW_REQUESTS.put(view, this);
        start(new Delivery() {
            @Override
            public void deliver(Bitmap bitmap) {
                if (VIEW_REQUESTS.get(view) == RequestBuilder.this) {
                    VIEW_REQUESTS.remove(view);
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void into(final SimpleTarget<Bitmap> target) {
        start(new Delivery() {
            @Override
            public void deliver(Bitmap bitmap) {
                target.onResourceReady(bitmap, null);
            }
        });
    }

    private interface Delivery {
        void deliver(Bitmap bitmap);
    }

    /**
     * Every request reads and decodes its source again. Nothing is kept in memory or on disk,
     * unlike Glide, which caches both by default.
     */
    private void start(final Delivery delivery) {
        final Object source = model;
        // With no override size (both zero by default), the image is decoded at full size. Glide
        // instead waits for the target view's measured size and downsamples to that.
        final int width = options.getOverrideWidth();
        final int height = options.getOverrideHeight();
        final boolean centerCrop = options.isCenterCrop();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = decode(readBytes(source), width, height, centerCrop);
                } catch (Exception e) {
                    Log.w(TAG, "Load failed for " + source + ": " + e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        delivery.deliver(bitmap);
                    }
                });
            }
        });
    }

    private byte[] readBytes(Object source) throws IOException {
        if (source == null) {
            throw new IOException("nothing to load");
        }
        InputStream in;
        if (source instanceof File) {
            in = new FileInputStream((File) source);
        } else {
            String s = (String) source;
            in = open(s, s.contains("://") ? Uri.parse(s) : null);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Opens a model given as text: an http(s) URL, an asset, a content/file Uri or a file path. */
    private InputStream open(String s, Uri uri) throws IOException {
        if (s.startsWith(ASSET_PREFIX)) {
            return context.getAssets().open(Uri.decode(s.substring(ASSET_PREFIX.length())));
        }
        if (s.startsWith("http://") || s.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(s).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            return conn.getInputStream();
        }
        if (uri != null && uri.getScheme() != null) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            return in;
        }
        return new FileInputStream(s);
    }

    /**
     * Decodes the bytes; with an override size the image is sampled and scaled down to fit inside
     * it (or, when centre crop is set, to cover it and cut to exactly that size).
     */
    private static Bitmap decode(byte[] data, int width, int height, boolean centerCrop) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            throw new IOException("not a decodable image");
        }
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (centerCrop) {
            float scale = Math.max((float) width / bw, (float) height / bh);
            // Cut the part of the source that, scaled, covers width x height, centred.
            int cw = Math.min(bw, Math.round(width / scale));
            int ch = Math.min(bh, Math.round(height / scale));
            Bitmap cut = Bitmap.createBitmap(bitmap, (bw - cw) / 2, (bh - ch) / 2, cw, ch);
            return Bitmap.createScaledBitmap(cut, width, height, true);
        }
        float scale = Math.min((float) width / bw, (float) height / bh);
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bw * scale)),
                Math.max(1, Math.round(bh * scale)), true);
    }
}
