package com.velrenix.ads;

import android.graphics.Bitmap;

/**
 * Holds the result bitmap of the separately installed filter module, which is not part of this
 * program; the editors read it when that module returns (request 0).
 */
public class ResultBitmapHolder {

    private static ResultBitmapHolder instance;
    private Bitmap bitmap;

    public static synchronized ResultBitmapHolder getInstance() {
        if (instance == null) {
            instance = new ResultBitmapHolder();
        }
        return instance;
    }

    /**
     * Returns the held bitmap, or null. With clear the holder lets go of it; with copy the caller
     * gets its own mutable copy instead of the held object.
     */
    public synchronized Bitmap getBitmap(boolean clear, boolean copy) {
        Bitmap result = bitmap;
        if (clear) {
            bitmap = null;
        }
        if (result == null || result.isRecycled()) {
            return null;
        }
        return copy ? result.copy(Bitmap.Config.ARGB_8888, true) : result;
    }
}
