/*
 * Runs EraserActivity under Robolectric with a generated figure photo placed in the static
 * EraserState.originalBitmap. It taps the EraserView at positions given as fractions of the bitmap
 * and reads the alpha of the result bitmap to see what was erased. The tap helper maps those
 * fractions through the view's image matrix, so the checks hold however the view scales the
 * picture. EraserState is static and outlives each test, so tearDown clears it; the no-bitmap test
 * depends on that.
 */
package com.quanozo;

import static com.photosuit.testing.TestImages.figurePhoto;
import static com.photosuit.testing.TestImages.pixelAt;
import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.menwedding.photosuit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** EraserActivity started with EraserState filled, as an intent can start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EraserActivityTest {

    @After
    public void tearDown() {
        // Without this, a bitmap set by one test would still be there when the no-bitmap test
        // runs.
        EraserState.originalBitmap = null;
    }

    /** A tap at the fractions fx, fy of the shown bitmap. */
    private static void tap(EraserView view, double fx, double fy) {
        Drawable d = view.getDrawable();
        // Fractions become bitmap pixels first. For example, fx 0.1 on a 240-wide drawable gives x
        // = 24.
        float[] p = {(float) fx * d.getIntrinsicWidth(), (float) fy * d.getIntrinsicHeight()};
        // The image matrix applies the view's scale and offset, turning bitmap pixels into touch
        // coordinates.
        view.getImageMatrix().mapPoints(p);
        // A DOWN and an UP at the same point, 10 ms apart, form a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    private static int alphaAt(EraserView view, double fx, double fy) {
        // 0 means the pixel was erased and 255 means it was left intact.
        return Color.alpha(pixelAt(view.getResultBitmap(), fx, fy));
    }

    /** Magic tap, threshold slider, undo, redo, reset, tabs; OK hands the edit to BitmapHolder. */
    @Test
    public void editsTheStateBitmapAndOkHandsItOn() throws Exception {
        EraserState.originalBitmap = figurePhoto(240, 320);
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class).setup().visible().get();
        // Waiting for a non-zero width ensures layout has set the image matrix that tap depends
        // on.
        waitFor(5000, () -> eraser.eraserView != null && eraser.eraserView.getWidth() > 0);
        EraserView view = eraser.eraserView;

        tap(view, 0.1, 0.5); // white; the near-white top strip is within the default 25
        assertEquals(0, alphaAt(view, 0.1, 0.5));
        // A magic tap erases every pixel within the threshold of the tapped colour, not only the
        // pixel tapped.
        assertEquals(0, alphaAt(view, 0.1, 0.05));
        assertEquals(255, alphaAt(view, 0.1, 0.95)); // grey strip, 55 away
        assertEquals(255, alphaAt(view, 0.5, 0.5)); // the figure
        ((SeekBar) eraser.findViewById(R.id.autoErase_SeekBar)).setProgress(60);
        // No new tap is made here, so the slider re-applies the last magic erase. With 60, the
        // grey strip 55 away now falls inside the threshold.
        assertEquals(0, alphaAt(view, 0.1, 0.95));
        assertEquals(255, alphaAt(view, 0.5, 0.5));

        eraser.findViewById(R.id.btn_undo).performClick();
        assertEquals(255, alphaAt(view, 0.1, 0.5));
        // After one undo nothing is left to undo, so the tap and the slider change were recorded
        // as a single step.
        assertFalse(eraser.findViewById(R.id.btn_undo).isEnabled());
        assertTrue(eraser.findViewById(R.id.btn_redo).isEnabled());
        eraser.findViewById(R.id.btn_redo).performClick();
        // Redo brings back the result with threshold 60, grey strip included.
        assertEquals(0, alphaAt(view, 0.1, 0.95));
        eraser.findViewById(R.id.btn_reset).performClick();
        assertEquals(255, alphaAt(view, 0.1, 0.5));

        TabLayout tabs = eraser.findViewById(R.id.simpleTabLayout);
        tabs.getTabAt(3).select();
        // Tab 3 selects zoom mode and tab 0 selects magic mode. currentMode is static, so it is
        // read from the class.
        assertEquals(EraserView.MODE_ZOOM, EraserView.currentMode);
        tap(view, 0.1, 0.5); // zoom mode erases nothing
        assertEquals(255, alphaAt(view, 0.1, 0.5));
        tabs.getTabAt(0).select();
        assertEquals(EraserView.MODE_MAGIC, EraserView.currentMode);
        // This erase is what OK must hand on.
        tap(view, 0.1, 0.5);

        eraser.findViewById(R.id.btn_okk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        // OK stores the edited bitmap in the BitmapHolder singleton. The background is cleared
        // there while the figure stays opaque.
        assertEquals(0, Color.alpha(pixelAt(BitmapHolder.getInstance().getBitmap(), 0.1, 0.5)));
        assertEquals(255, Color.alpha(pixelAt(BitmapHolder.getInstance().getBitmap(), 0.5, 0.5)));
    }

    /** No bitmap in EraserState: it says so and cancels. */
    @Test
    public void withoutABitmapItSaysSoAndCancels() throws Exception {
        // EraserState holds no bitmap here, and the activity is not made visible.
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class).setup().get();
        // The activity finishes itself, so the test waits for that before reading the toast and
        // the result.
        waitFor(5000, eraser::isFinishing);
        assertEquals("could'n perform operation", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
    }
}
