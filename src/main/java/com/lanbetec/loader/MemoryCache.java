package com.lanbetec.loader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory bitmaps by url, least recently used dropped first once they pass a quarter of the
 * VM's memory. A null bitmap may be stored (a failed load).
 */
public class MemoryCache {

    private final long limit = Runtime.getRuntime().maxMemory() / 4;
    private long size = 0;
    /**
     * Access order (true) puts the least recently used entry first in iteration, and trim drops
     * that one first.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

    public Bitmap get(String id) {
        return cache.get(id);
    }

    public void put(String id, Bitmap bitmap) {
        // Locked on the map itself so that size and the map change together.
        synchronized (cache) {
            Bitmap old = cache.put(id, bitmap);
            // A replaced entry's size is taken off before the new one is added.
            size -= sizeOf(old);
            size += sizeOf(bitmap);
            trim();
        }
    }

    private void trim() {
        Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
        // A single bitmap bigger than the limit empties the whole map, itself included.
        while (size > limit && it.hasNext()) {
            size -= sizeOf(it.next().getValue());
            it.remove();
        }
    }

    private static long sizeOf(Bitmap bitmap) {
        // Bytes held are row bytes times height. Example: 1000 px at 4 bytes is 4000 row bytes,
        // times 500 rows, giving 2,000,000.
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
