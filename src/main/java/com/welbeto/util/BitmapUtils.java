package com.welbeto.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {

    public enum ScaleType {
        /** Fit inside the size, keeping the aspect. */
        FIT
    }

    /**
     * A new bitmap of src scaled by the scale type; for FIT, as large as fits inside
     * width x height with src's aspect. Null for null.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, ScaleType scaleType) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        // This can enlarge as well as shrink. Example: 400 x 200 into 100 x 100 gives scale
        // min(0.25, 0.5) = 0.25, so 100 x 50.
        float scale = Math.min(1f * width / src.getWidth(), 1f * height / src.getHeight());
        // At least 1 px, since createBitmap rejects a zero size. A zero or negative target
        // therefore gives a 1 x 1 bitmap.
        int dstWidth = Math.max(1, Math.round(src.getWidth() * scale));
        int dstHeight = Math.max(1, Math.round(src.getHeight() * scale));
        // Always a new bitmap, so the caller may recycle it without touching src.
        Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        // FILTER_BITMAP_FLAG smooths the pixels when resampling.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, null, new Rect(0, 0, dstWidth, dstHeight), paint);
        return dst;
    }
}
