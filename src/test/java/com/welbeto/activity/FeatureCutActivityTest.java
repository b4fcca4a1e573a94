/*
 * Drives the freehand cut screen from the two editing screens and checks the cut it produces.
 * startCut taps the caller's bottom strip, keeps the result request it started in started, and
 * builds FeatureCutActivity from that intent. drawLoop traces a closed circle on the lasso view,
 * and drawLoopAndCrop taps Crop and reads the preview dialog. clickDone taps Done and returns the
 * stored request's result to the caller. started is shared, so startCut must run before clickDone,
 * and FreehandCropView.points is a static list the tests read and set directly.
 */
package com.welbeto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldarex.SuitEditorAdjActivity;
import com.menwedding.photosuit.R;
import com.photosuit.testing.EditorScreens;
import com.photosuit.testing.TestImages;
import com.velrenix.womensaree.activity.EditorActivity;
import com.view.SuitView;
import com.welbeto.lasso.FreehandCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The freehand cut, from EditorActivity (request 4) and SuitEditorAdjActivity (5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeatureCutActivityTest {

    /**
     * The solid colour of the 720 x 720 test photo; opaque pixels of the cut must match it.
     */
    private static final int PHOTO_COLOR = Color.rgb(40, 90, 200);
    // The loop: a circle of radius 200 around (360, 400) on the 720 x 720 photo; its top is y 200.
    private static final int CX = 360, CY = 400, RADIUS = 200;

    /**
     * The request startCut recorded; clickDone and returnResult use it to send the cut back to the
     * caller.
     */
    private ShadowActivity.IntentForResult started;

    @Test
    public void editorFreehandCutReplacesThePhotoPlacedByItsTop() throws Exception {
        EditorActivity editor = EditorScreens.openEditor(photoFile());
        FeatureCutActivity cut = startCut(editor, 2, 4);

        Bitmap preview = drawLoopAndCrop(cut);
        // The loop's centre is inside the cut and keeps the photo's colour. The point 100 above
        // the loop's top (y 100) and the corner (20, 20) lie outside it and must be transparent.
        assertEquals(255, Color.alpha(preview.getPixel(CX, CY)));
        assertTrue(TestImages.near(preview.getPixel(CX, CY), PHOTO_COLOR, 12));
        assertEquals(0, Color.alpha(preview.getPixel(CX, CY - RADIUS - 100)));
        assertEquals(0, Color.alpha(preview.getPixel(20, 20)));
        // 15 pixels inside the loop's right side, at x 545, alpha must be partial: the cut's edge
        // is softened rather than hard.
        int edge = Color.alpha(preview.getPixel(CX + RADIUS - 15, CY));
        assertTrue("soft edge, alpha " + edge, edge > 0 && edge < 250);

        clickDone(editor, cut);
        Bitmap shown = EditorScreens.suitView(editor).suitBitmap;
        assertEquals(255, Color.alpha(shown.getPixel(CX, CY)));
        assertEquals(0, Color.alpha(shown.getPixel(20, 20)));
        float[] m = new float[9];
        Matrix matrix = ((ImageView) editor.findViewById(R.id.suit_bg)).getImageMatrix();
        matrix.getValues(m);
        // The expected vertical translation is minus the loop's top, CY - RADIUS = 400 - 200 =
        // 200.
        assertEquals(-(CY - RADIUS), m[Matrix.MTRANS_Y], 0.5f);
    }

    /** A cut handed over while the outline list is empty takes the fallback place. */
    @Test
    public void cutWithAnEmptyOutlineListTakesTheFallbackPlace() throws Exception {
        SuitView suitView = EditorScreens.suitView(EditorScreens.openEditor(photoFile()));
        // An empty static outline list gives no points to place the cut by, so the fallback
        // placement applies.
        FreehandCropView.points = new java.util.ArrayList<>();
        suitView.setSuitInputBitmapOnWelbeTo(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        float[] m = new float[9];
        ((ImageView) suitView.findViewById(R.id.suit_bg)).getImageMatrix().getValues(m);
        assertEquals(50f, m[Matrix.MTRANS_Y], 0.5f); // 100 less half the height
    }

    @Test
    public void retryClearsTheLoop() throws Exception {
        FeatureCutActivity cut = startCut(EditorScreens.openEditor(photoFile()), 2, 4);
        View options = cut.findViewById(R.id.optionLyt);
        drawLoop(cut);
        // The options row appears only once a loop is drawn.
        assertEquals(View.VISIBLE, options.getVisibility());

        cut.findViewById(R.id.retryBtn).performClick();
        assertEquals(View.GONE, options.getVisibility());
        // Retry also empties the static point list, so the next loop starts from nothing.
        assertEquals(0, FreehandCropView.points.size());
        drawLoop(cut);
        assertEquals(View.VISIBLE, options.getVisibility());
    }

    @Test
    public void noPhotoSaysImageIsNotValid() throws Exception {
        // No photo file is given, so the cut screen rejects its input at once.
        EditorActivity editor = EditorScreens.openEditor(null);
        FeatureCutActivity cut = startCut(editor, 2, 4);
        assertEquals("Image is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(cut.isFinishing());
        // Returning the finished screen's result makes the editor report a cancel.
        EditorScreens.returnResult(editor, started, cut);
        assertEquals("you have canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adjustScreenFreehandCutReplacesItsImage() throws Exception {
        Bitmap snapshot = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(PHOTO_COLOR);
        SuitEditorAdjActivity adjust = EditorScreens.openAdjust(snapshot);
        // On the adjust screen the cut is bottom item 1 and uses request code 5; the editor uses
        // item 2 and request code 4.
        FeatureCutActivity cut = startCut(adjust, 1, 5);
        drawLoopAndCrop(cut);
        clickDone(adjust, cut);

        Bitmap shown = ((BitmapDrawable) ((ImageView) adjust.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(255, Color.alpha(shown.getPixel(CX, CY)));
        assertEquals(0, Color.alpha(shown.getPixel(20, 20)));
    }

    private static File photoFile() throws Exception {
        // At 720 x 720 the loop, spanning 160 to 560 across and 200 to 600 down, fits inside the
        // photo.
        return TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.jpg"), 720, 720, PHOTO_COLOR);
    }

    private FeatureCutActivity startCut(Activity editor, int cropItem, int requestCode) {
        EditorScreens.clickBottomThenPanel(editor, cropItem, 0);
        started = EditorScreens.started(editor, requestCode);
        // setup() takes the cut screen through create, start and resume with the captured intent.
        return Robolectric.buildActivity(FeatureCutActivity.class, started.intent).setup().get();
    }

    /** A closed loop by one finger: round the circle and back to where it started. */
    private static void drawLoop(FeatureCutActivity cut) {
        // The lasso view is the first child of cropLyt.
        View lasso = ((ViewGroup) cut.findViewById(R.id.cropLyt)).getChildAt(0);
        // Starts at angle 0, point (560, 400), and each of the 60 moves advances 6 degrees. Step
        // 15 reaches (360, 600), and step 60 returns to the start, closing the loop.
        EditorScreens.touch(lasso, MotionEvent.ACTION_DOWN, CX + RADIUS, CY);
        for (int step = 1; step <= 60; step++) {
            double a = Math.PI * 2 * step / 60;
            EditorScreens.touch(lasso, MotionEvent.ACTION_MOVE, Math.round(CX + RADIUS * Math.cos(a)), Math.round(CY + RADIUS * Math.sin(a)));
        }
        EditorScreens.touch(lasso, MotionEvent.ACTION_UP, CX + RADIUS, CY);
    }

    /** Draws the loop and taps Crop; returns the cut shown in the preview dialog. */
    private static Bitmap drawLoopAndCrop(FeatureCutActivity cut) {
        drawLoop(cut);
        cut.findViewById(R.id.InnercropBtn).performClick();
        // Crop shows a preview dialog whose img view holds the cut bitmap.
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        return ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    private void clickDone(Activity editor, FeatureCutActivity cut) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        // Done finishes the cut screen; its result must still be handed to the caller through
        // returnResult.
        assertTrue(cut.isFinishing());
        EditorScreens.returnResult(editor, started, cut);
    }
}
