package com.quanozo;

import android.graphics.Bitmap;

/**
 * Single shared slot that hands a bitmap from one screen to the next (the editors to the erasers
 * and crops, and their results back).
 */
public class BitmapHolder {

    private static BitmapHolder instance;
    /**
     * One slot: a second setBitmap replaces the first without recycling it.
     */
    private Bitmap bitmap;

    private BitmapHolder() {
    }

    /**
     * Synchronized so that two threads cannot each create a holder.
     */
    public static synchronized BitmapHolder getInstance() {
        if (instance == null) {
            instance = new BitmapHolder();
        }
        return instance;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Drops the reference only; the bitmap is not recycled, since whoever read it may still use
     * it.
     */
    public void clear() {
        bitmap = null;
    }
}
