package com.velrenix.ads;

import android.graphics.Bitmap;

/**
 * Holds the result bitmap of the separately installed filter module, which is not part of this
 * program; the editors read it when that module returns (request 0). Only that module would put a
 * bitmap in, so here the holder stays empty.
 */
public class ResultBitmapHolder {

    private static ResultBitmapHolder instance;

    /**
     * Created on first use. The lock makes concurrent callers share one instance.
     */
    public static synchronized ResultBitmapHolder getInstance() {
        if (instance == null) {
            instance = new ResultBitmapHolder();
        }
        return instance;
    }

    /**
     * The held bitmap (let go of with clear, as a copy with copy), or null: nothing in this
     * program puts one in.
     */
    public Bitmap getBitmap(boolean clear, boolean copy) {
        // Always null, so every reader after request 0 must handle a null bitmap.
        return null;
    }
}
