package com.velrenix.ads;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for MyApp's Volley image loader. It holds at most an eighth of the heap
 * the VM may use; the least recently used bitmaps are dropped first.
 */
public class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public ImageCache() {
        this(getDefaultCacheSize());
    }

    /**
     * maxSizeInKb is in kilobytes, the same unit sizeOf returns.
     */
    public ImageCache(int maxSizeInKb) {
        super(maxSizeInKb);
    }

    /** An eighth of the maximum heap, in kilobytes. */
    public static int getDefaultCacheSize() {
        // Example: a 256 MB heap is 262144 KB, which gives a cache of 32768 KB.
        final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemoryKb / 8;
    }

    /**
     * A bitmap under 1 KB counts as 0 here and never pushes others out.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Sizes are counted in kilobytes, the same unit as the maximum size.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
