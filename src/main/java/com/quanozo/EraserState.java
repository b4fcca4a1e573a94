package com.quanozo;

import android.graphics.Bitmap;

/**
 * Bitmaps the callers leave for the eraser screens: EraserActivity edits originalBitmap and can
 * show suitBitmap over it; sourceBitmap is the adjust screen's current bitmap.
 */
public class EraserState {

    /**
     * These static fields keep their bitmaps alive until a caller sets them to null.
     */
    public static Bitmap originalBitmap;
    public static Bitmap suitBitmap;
    public static Bitmap sourceBitmap;

    private EraserState() {
    }
}
