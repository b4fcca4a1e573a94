/*
 * Checks BitmapUtils.scaleToFit by fitting blank bitmaps into boxes and comparing only the
 * result's size, written as a width x height string.
 */
package com.bramerel.bitmaps;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    private static String fit(int width, int height, int boxWidth, int boxHeight) {
        Bitmap fitted = BitmapUtils.scaleToFit(
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), boxWidth, boxHeight);
        return fitted.getWidth() + "x" + fitted.getHeight();
    }

    /** An image smaller than the eraser's canvas is fitted to it and stays inside it. */
    @Test
    public void smallImageFitsInsideTheBox() {
        // The smaller ratio sets the scale. For 100x100 into 300x200 the ratios are 3 and 2, so
        // the result is 200x200. For 40x80 into 100x300 the scale is 2.5, giving 100x200.
        assertEquals("200x200", fit(100, 100, 300, 200));
        assertEquals("100x200", fit(40, 80, 100, 300));
        assertEquals("225x300", fit(60, 80, 300, 300));
    }
}
