package com.lanbetec.loader;

import android.content.Context;

import java.io.File;

/**
 * Files for downloaded images in the app's cache folder, one per url.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        // Kept inside the app's cache folder, so the system may clear these files when storage
        // runs low.
        cacheDir = new File(context.getCacheDir(), "imageloader");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The cache file for the url, named by its hash code; it may not exist yet.
     */
    public File getFile(String url) {
        // Urls with equal hash codes map to the same file. A negative hash simply gives a name
        // starting with a minus sign.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
