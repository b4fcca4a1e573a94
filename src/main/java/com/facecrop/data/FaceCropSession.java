package com.facecrop.data;

import android.graphics.Bitmap;

/**
 * Hands the photo to FaceCropActivity and its masked result back to the editor.
 */
public class FaceCropSession {

    /**
     * Static, so the bitmap outlives both screens; setting a new one only replaces the reference
     * and never recycles the old bitmap.
     */
    private static Bitmap bitmap;

    public static void setBitmap(Bitmap bitmap) {
        FaceCropSession.bitmap = bitmap;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
