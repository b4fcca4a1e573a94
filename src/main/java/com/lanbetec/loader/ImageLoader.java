/*
 * Loads thumbnails into views in the background and caches them. displayImage records which URL
 * each view should show, then serves a hit from the memory cache or shows a placeholder and queues
 * a LoadTask on a pool of five threads. The task looks in the file cache, then downloads http
 * URLs, reads "asset:" entries or decodes a local file. It posts the bitmap back through
 * runOnUiThread. The task checks the shared view-to-URL map before loading, after loading and
 * again on the UI thread, so a recycled view never shows an image meant for its previous URL.
 */
package com.lanbetec.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.lanbetec.util.AppContext;
import com.lanbetec.util.BitmapDecoder;
import com.menwedding.photosuit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    /**
     * Maps each view to the URL it should currently show. Weak keys let entries disappear once a
     * view is collected, and the synchronized wrapper allows reads from pool threads and writes
     * from the UI thread.
     */
    private Map<View, String> imageViews = Collections.synchronizedMap(new WeakHashMap<View, String>());
    private ExecutorService executor;
    final int stubImageResId = R.mipmap.icon;
    private Context context;

    static ImageLoader instance;

    /**
     * Lazily created singleton; AppContext must already be initialized, because its context is
     * captured here.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(AppContext.context);
        }
        return instance;
    }

    private ImageLoader(Context context) {
        this.context = context;
        fileCache = new FileCache(context);
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * The map is updated first, so any task still running for this view's older URL sees the
     * mismatch and drops its result.
     */
    public void displayImage(String url, View view) {
        imageViews.put(view, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            queuePhoto(url, view);
            // On a miss, an ImageView shows the stub icon and a ViewSwitcher shows child 0 until
            // the load finishes.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(stubImageResId);
            } else if (view instanceof ViewSwitcher) {
                ((ViewSwitcher) view).setDisplayedChild(0);
            }
        } else {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else if (view instanceof ViewSwitcher) {
                ViewSwitcher viewSwitcher = (ViewSwitcher) view;
                // On a hit, child 1 of a ViewSwitcher is the image child that receives the bitmap.
                viewSwitcher.setDisplayedChild(1);
                View imageView = viewSwitcher.getCurrentView();
                if (imageView instanceof ImageView) {
                    ((ImageView) imageView).setImageBitmap(bitmap);
                }
            }
        }
    }

    private void queuePhoto(String url, View imageView) {
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        executor.submit(new LoadTask(p));
    }

    private Bitmap loadBitmap(String url) {
        // The cache file is tried first; for http URLs, the same file is where the download is
        // then written.
        File f = fileCache.getFile(url);
        Bitmap bitmap = decodeFile(f);
        if (bitmap != null)
            return bitmap;

        // "http" also matches https URLs. Any failure, whether network, I/O or decode, returns
        // null.
        if (url.startsWith("http")) {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(f);
                try {
                    IoUtils.copyStream(is, os);
                } finally {
                    os.close();
                    is.close();
                    conn.disconnect();
                }
                bitmap = decodeFile(f);
                return bitmap;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        } else if (url.startsWith("asset")) {
            try {
                // Takes the text after the first colon as the asset path, for example
                // "asset:frames/a.png" gives "frames/a.png".
                String assetUrl = url.split(":")[1];
                return decodeAsset(assetUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        } else {
            try {
                return decodeFile(new File(url));
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f) {
        // Asks BitmapDecoder for a decode with 128 by 128 as the target size.
        return BitmapDecoder.getInstance().decode(context, f, 128, 128);
    }

    private Bitmap decodeAsset(String assetUrl) {
        try {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions, and that consumes the stream, so the asset
            // is opened a second time for the real decode.
            opts.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(assetUrl);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();

            int width = opts.outWidth;
            int height = opts.outHeight;

            int scale = 1;
            // Halves the size while both halves stay at least 64 px. For example, 1000x600 becomes
            // 500x300, then 250x150, then 125x75, so the sample size is 8.
            while (true) {
                if (width / 2 < 64 || height / 2 < 64) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inSampleSize = scale;
            in = context.getAssets().open(assetUrl);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts2);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    //Task for the queue
    private class PhotoToLoad {
        public String url;
        public View imageView;

        public PhotoToLoad(String u, View i) {
            url = u;
            imageView = i;
        }
    }

    class LoadTask implements Runnable {
        PhotoToLoad photoToLoad;

        LoadTask(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // Skips the work if the view has been rebound to another URL; the bitmap is still
            // cached after loading, even when the second check discards it.
            if (isImageViewReused(photoToLoad))
                return;
            Bitmap bmp = loadBitmap(photoToLoad.url);
            memoryCache.put(photoToLoad.url, bmp);
            if (isImageViewReused(photoToLoad))
                return;
            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
            // The view's context must be an Activity, because the result is posted to that
            // activity's UI thread.
            Activity a = (Activity)photoToLoad.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    /**
     * Treats a missing entry or a different URL as reuse, so a stale load is discarded.
     */
    boolean isImageViewReused(PhotoToLoad photoToLoad) {
        String tag = imageViews.get(photoToLoad.imageView);
        if (tag == null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            photoToLoad = p;
        }

        @Override
        public void run() {
            // Checked again on the UI thread, since the view may have been rebound while this
            // runnable was waiting.
            if (isImageViewReused(photoToLoad))
                return;
            // A failed load (null bitmap) falls back to the stub icon or to child 0 of a
            // ViewSwitcher.
            if (bitmap != null) {
                if (photoToLoad.imageView instanceof ImageView) {
                    ((ImageView) photoToLoad.imageView).setImageBitmap(bitmap);
                } else if (photoToLoad.imageView instanceof ViewSwitcher) {
                    ((ViewSwitcher) photoToLoad.imageView).setDisplayedChild(1);
                    View imageView = ((ViewSwitcher) photoToLoad.imageView).getCurrentView();
                    if (imageView instanceof ImageView) {
                        ((ImageView) imageView).setImageBitmap(bitmap);
                    }
                }
            } else
            if (photoToLoad.imageView instanceof ImageView) {
                ((ImageView) photoToLoad.imageView).setImageResource(stubImageResId);
            } else if (photoToLoad.imageView instanceof ViewSwitcher) {
                ((ViewSwitcher) photoToLoad.imageView).setDisplayedChild(0);
            }
        }
    }

}
