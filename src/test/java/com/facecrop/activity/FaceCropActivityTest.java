/*
 * Exercises the editor's face-crop flow on a flat-coloured 720x720 JPEG. For each shape it starts
 * FaceCropActivity from the Crop panel, presses Done, hands the result back and checks the mask's
 * alpha at fixed points of a centred box. startCrop must run before clickDone, since it stores the
 * launch in started.
 */
package com.facecrop.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.photosuit.testing.EditorScreens;
import com.photosuit.testing.TestImages;
import com.velrenix.womensaree.activity.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Crop item's five face shapes in EditorActivity (request 3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaceCropActivityTest {

    private static final int PHOTO_COLOR = Color.rgb(200, 60, 40);
    // Points as fractions of the shape's box, and which of them each shape covers (in the panel's
    // order oval, oblong, round, square, triangular), read off the shape pictures.
    private static final float[][] POINTS = {{0.5f, 0.5f}, {0.5f, 0.1f}, {0.15f, 0.1f}, {0.2f, 0.6f}, {0.5f, 0.175f}, {0.075f, 0.5f}};
    /**
     * Character i of a shape's string says whether POINTS[i] should be covered, '#' meaning alpha
     * above 128. The oval's ##.### leaves only point 2, near the box's top-left corner, outside.
     */
    private static final String[] COVERS = {"##.###", "##.##.", "#..###", "#..#..", "###.#."};

    private File photo;
    /**
     * The launch recorded by startCrop, needed by clickDone and returnResult to deliver the crop's
     * result.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void makePhoto() throws Exception {
        photo = TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg"), 720, 720, PHOTO_COLOR);
    }

    @Test
    public void eachFaceShapeMasksTheEditorsPhoto() throws Exception {
        // Opens a fresh editor each time, so every shape masks the unmasked photo. Panel items are
        // 1-based, so shape 0 is item 1.
        for (int shape = 0; shape < 5; shape++) {
            EditorActivity editor = EditorScreens.openEditor(photo);
            Bitmap before = EditorScreens.suitView(editor).suitBitmap;
            // The expected box is centred, h tall and 0.75h wide, with h half the bitmap's shorter
            // side; a 720x720 bitmap gives a box from (225, 180) to (495, 540).
            float h = Math.min(before.getWidth(), before.getHeight()) / 2f;
            RectF box = new RectF(before.getWidth() / 2f - h * 0.375f, before.getHeight() / 2f - h / 2f,
                    before.getWidth() / 2f + h * 0.375f, before.getHeight() / 2f + h / 2f);

            FaceCropActivity crop = startCrop(editor, shape + 1);
            clickDone(editor, crop);

            Bitmap result = EditorScreens.suitView(editor).suitBitmap;
            assertCovers(COVERS[shape], result, box);
            assertTrue(TestImages.near(result.getPixel((int) box.centerX(), (int) box.centerY()), PHOTO_COLOR, 12));
            // The corner at (2, 2) lies outside every shape, so masking must make it transparent.
            assertEquals(0, Color.alpha(result.getPixel(2, 2)));
        }
    }

    /** A drag moves the shape and a pinch sizes it; the mask follows. */
    @Test
    public void dragAndPinchMoveAndSizeTheShape() throws Exception {
        EditorActivity editor = EditorScreens.openEditor(photo);
        Bitmap before = EditorScreens.suitView(editor).suitBitmap;
        FaceCropActivity crop = startCrop(editor, 1);
        View shapeView = root(crop).getChildAt(1);
        // The factor from bitmap to view pixels when the bitmap is fitted inside the shape view.
        float scale = Math.min((float) shapeView.getWidth() / before.getWidth(), (float) shapeView.getHeight() / before.getHeight());
        float cx = shapeView.getWidth() / 2f, cy = shapeView.getHeight() / 2f;

        EditorScreens.drag(shapeView, cx, cy, cx + 60, cy);
        // The pinch's spans of 100 and 150 correspond to the 1.5 factor applied to h below.
        EditorScreens.pinch(shapeView, cx + 60, cy, 100, 150);
        clickDone(editor, crop);

        float h = Math.min(before.getWidth(), before.getHeight()) / 2f * 1.5f;
        // The centre moves right by 60/scale bitmap pixels, for example 150 with a scale of 0.4,
        // while the vertical centre is unchanged.
        float px = before.getWidth() / 2f + 60 / scale, py = before.getHeight() / 2f;
        assertCovers(COVERS[0], EditorScreens.suitView(editor).suitBitmap,
                new RectF(px - h * 0.375f, py - h / 2f, px + h * 0.375f, py + h / 2f));
    }

    /** Back cancels: the editor says so and keeps its photo. */
    @Test
    public void backCancelsAndLeavesThePhoto() throws Exception {
        EditorActivity editor = EditorScreens.openEditor(photo);
        FaceCropActivity crop = startCrop(editor, 4);
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
        EditorScreens.returnResult(editor, started, crop);

        assertEquals("you have canceled", ShadowToast.getTextOfLatestToast());
        assertEquals(255, Color.alpha(EditorScreens.suitView(editor).suitBitmap.getPixel(2, 2)));
    }

    private FaceCropActivity startCrop(EditorActivity editor, int item) {
        EditorScreens.clickBottomThenPanel(editor, 2, item);
        started = EditorScreens.started(editor, 3);
        FaceCropActivity crop = Robolectric.buildActivity(FaceCropActivity.class, started.intent).setup().get();
        // Runs work posted to the main looper during setup, so the crop screen is ready to be
        // touched.
        ShadowLooper.idleMainLooper();
        return crop;
    }

    private void clickDone(EditorActivity editor, FaceCropActivity crop) {
        // Child 0 of the crop layout is the Done control; child 1, used for dragging, is the shape
        // view.
        root(crop).getChildAt(0).performClick();
        assertTrue(crop.isFinishing());
        EditorScreens.returnResult(editor, started, crop);
    }

    private static ViewGroup root(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Each point is a fraction of the box rounded to a pixel. The failure message names the
     * expected pattern, the point and the alpha found.
     */
    private static void assertCovers(String covers, Bitmap result, RectF box) {
        for (int i = 0; i < POINTS.length; i++) {
            int alpha = Color.alpha(result.getPixel(Math.round(box.left + POINTS[i][0] * box.width()),
                    Math.round(box.top + POINTS[i][1] * box.height())));
            assertEquals(covers + " at point " + i + " (alpha " + alpha + ")", covers.charAt(i) == '#', alpha > 128);
        }
    }
}
