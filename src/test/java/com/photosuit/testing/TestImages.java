package com.photosuit.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the tests: input images made on the spot, bounded waits. */
public final class TestImages {

    private TestImages() {
    }

    /** Adds a small view to parent; the flag it returns turns true once it is drawn off the main thread. */
    public static boolean[] drawnOffMainThread(ViewGroup parent) {
        // An array, so the anonymous view can write to it; |= keeps it true once set.
        boolean[] offMain = {false};
        View probe = new View(parent.getContext()) {
            @Override
            protected void onDraw(Canvas c) {
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        };
        // Added and laid out at 10x10, so it has a size to draw.
        parent.addView(probe, 10, 10);
        probe.layout(0, 0, 10, 10);
        return offMain;
    }

    /** Writes a JPEG of one colour (width x height) to file, making its folder; returns file. */
    public static File writeJpeg(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 is still lossy, so readers compare the colours with near.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The figure's colour in figurePhoto. */
    public static final int FIGURE = Color.rgb(220, 30, 30);
    /** The bottom strip of figurePhoto: 55 from white on each channel. */
    public static final int GREY_STRIP = Color.rgb(200, 200, 200);

    /**
     * A figure on a flat background: a FIGURE rectangle over the middle third of the width and
     * the middle half of the height, on white, with a near-white (235) strip along the top eighth
     * and a GREY_STRIP along the bottom eighth.
     */
    public static Bitmap figurePhoto(int width, int height) {
        // For 240x320: top strip rows 0..40, bottom strip 280..320, figure x 80..160 and y
        // 80..240.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(235, 235, 235));
        canvas.drawRect(0, 0, width, height / 8f, paint);
        paint.setColor(GREY_STRIP);
        canvas.drawRect(0, height * 7 / 8f, width, height, paint);
        paint.setColor(FIGURE);
        canvas.drawRect(width / 3f, height / 4f, width * 2 / 3f, height * 3 / 4f, paint);
        return bitmap;
    }

    /** Writes the bitmap as a PNG to file, making its folder; returns file. */
    public static File writePng(File file, Bitmap bitmap) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The pixel of bitmap at the fractions fx, fy of its width and height. */
    public static int pixelAt(Bitmap bitmap, double fx, double fy) {
        // Fractions lie in [0, 1); 1.0 indexes one past the last pixel and throws.
        return bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
    }

    /** True when the view, drawn on transparency, draws any pixel. */
    public static boolean drawsSomething(android.view.View view) {
        // A view with zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        // Compared with a fresh all-transparent bitmap of the same size.
        return !b.sameAs(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /** True when the colours differ by at most tolerance on each channel (JPEG is lossy). */
    public static boolean near(int color, int expected, int tolerance) {
        // Alpha is not compared.
        return Math.abs(Color.red(color) - Color.red(expected)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(expected)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(expected)) <= tolerance;
    }

    /**
     * Idles the main looper until the condition holds (background threads post there), failing
     * after timeoutMs.
     */
    public static void waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idles before each check, so posted work runs even when the condition already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails only after a false check, by wall-clock time; the 20 ms pause gives background
            // threads time to run.
            assertTrue("condition not met within " + timeoutMs + " ms", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
