package com.lanbetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Decodes images scaled to a size, mirrors bitmaps and names the files the camera app writes.
 */
public class BitmapDecoder {

    /** flip directions: 1 upside down, 2 left to right (a mirror image). */
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;

    private static BitmapDecoder instance;

    public static synchronized BitmapDecoder getInstance() {
        if (instance == null) {
            instance = new BitmapDecoder();
        }
        return instance;
    }

    /**
     * Decodes the image at the Uri (file or content) scaled to fit inside width x height, keeping
     * its aspect. Returns null when it can't be read.
     */
    public Bitmap decode(Context context, Uri uri, int width, int height) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size into bounds and allocates no pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = open(context, uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            in = open(context, uri);
            // A new stream is opened here because the bounds pass has already read past the start
            // of the first one.
            try {
                return decodeScaled(in, bounds, width, height);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any read or decode failure, such as a missing file or an unknown format, gives null.
            return null;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
            return null;
        }
    }

    public Bitmap decode(Context context, File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        return decode(context, Uri.fromFile(file), width, height);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // A Uri with no scheme is read as a plain file path.
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null; throwing here makes decode return null.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /**
     * First subsamples by the largest power of two that keeps both sides at or above the size,
     * then scales exactly so the image fits inside width x height.
     */
    private static Bitmap decodeScaled(InputStream in, BitmapFactory.Options bounds, int width, int height) {
        int srcWidth = bounds.outWidth;
        int srcHeight = bounds.outHeight;
        // BitmapFactory leaves outWidth and outHeight at -1 when it cannot parse the image.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        // A target of 0 or less means no limit on that side.
        if (width <= 0) width = srcWidth;
        if (height <= 0) height = srcHeight;

        int sampleSize = 1;
        // Example: 4000 x 3000 to 1000 x 1000. Halving once gives 2000 x 1500, which still covers
        // the target. A second halving would give 1000 x 750, which does not, so sampleSize stays
        // 2.
        while (srcWidth / (sampleSize * 2) >= width && srcHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        if (bitmap == null) {
            return null;
        }

        // Continuing the example, 2000 x 1500 is scaled by min(0.5, 0.667) = 0.5 to give 1000 x
        // 750. An image smaller than the target gets a scale above 1 and is enlarged.
        float scale = Math.min(1f * width / bitmap.getWidth(), 1f * height / bitmap.getHeight());
        // At least 1 pixel, so a very thin image never scales to a side of 0.
        int dstWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int dstHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (dstWidth == bitmap.getWidth() && dstHeight == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        // createScaledBitmap may hand back its source; recycling it in that case would destroy the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * A mirrored copy of the bitmap: direction FLIP_HORIZONTAL (2) left to right, FLIP_VERTICAL
     * (1) upside down; filter smooths the copy. The source is left as it is. Null for null.
     */
    public Bitmap flip(Bitmap src, int direction, boolean filter) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Any direction other than FLIP_VERTICAL mirrors left to right.
        if (direction == FLIP_VERTICAL) {
            matrix.preScale(1f, -1f);
        } else {
            matrix.preScale(-1f, 1f);
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, filter);
    }

    /**
     * A new, empty JPEG file in the external Pictures folder for the camera app to write into.
     */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Fails only when the folder is missing and cannot be made.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Locale.US keeps the digits ASCII whatever the device locale.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds a unique part, so two photos taken in the same second still get
        // different files.
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }
}
