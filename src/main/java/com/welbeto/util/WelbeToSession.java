package com.welbeto.util;

import android.graphics.Bitmap;

/**
 * Hands a bitmap between the editors and FeatureCutActivity: the editor puts the photo in before
 * starting the cut, the cut screen puts its result in before returning.
 */
public class WelbeToSession {

    private static WelbeToSession instance;
    /**
     * Read and written only under this object's lock.
     */
    private Bitmap bitmap;

    public static synchronized WelbeToSession getInstance() {
        if (instance == null) {
            instance = new WelbeToSession();
        }
        return instance;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns the held bitmap, or null. With clear the session lets go of it (each hand-over is
     * read once); with copy the caller gets its own mutable copy, so recycling it never touches
     * the giver's bitmap.
     */
    public synchronized Bitmap getBitmap(boolean clear, boolean copy) {
        Bitmap result = bitmap;
        if (clear) {
            // The slot is emptied even when the held bitmap turns out to be recycled.
            bitmap = null;
        }
        // A recycled bitmap counts as nothing held.
        if (result == null || result.isRecycled()) {
            return null;
        }
        return copy ? result.copy(Bitmap.Config.ARGB_8888, true) : result;
    }
}
