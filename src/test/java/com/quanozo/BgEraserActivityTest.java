/*
 * Robolectric tests that drive the background eraser from its two hosts, the photo editor and the
 * adjust screen. Each test opens a host on a generated 240x320 figure photo, taps the host's
 * bottom item, checks the activity it started for a result, and builds that activity from the same
 * intent. startEraser sets the shared fields that photoRect, shown, drag and clickTop read, so it
 * has to run before any of them. done returns the result to the host, and the test then reads the
 * host's bitmap. Touches are placed and pixels read in photo fractions, which keeps the checks
 * independent of screen scale.
 */
package com.quanozo;

import static com.photosuit.testing.TestImages.FIGURE;
import static com.photosuit.testing.TestImages.GREY_STRIP;
import static com.photosuit.testing.TestImages.figurePhoto;
import static com.photosuit.testing.TestImages.near;
import static com.photosuit.testing.TestImages.pixelAt;
import static com.photosuit.testing.TestImages.waitFor;
import static com.photosuit.testing.TestImages.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldarex.EditorSession;
import com.beldarex.SuitEditorAdjActivity;
import com.bramerel.bitmaps.BitmapUtils;
import com.bramerel.bitmaps.MagicEraseView;
import com.menwedding.photosuit.R;
import com.velrenix.womensaree.activity.EditorActivity;
import com.view.SuitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/**
 * NATIVE graphics gives real pixel data for the getPixel and colour checks. The fixed screen
 * qualifiers keep layout sizes and dp conversions, such as the 40 dp pad, the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BgEraserActivityTest {

    /**
     * Set by startEraser; view stays null when the eraser finished instead of loading.
     */
    private BgEraserActivity eraser;
    private ViewGroup mainRel;
    private MagicEraseView view;

    /**
     * Besides starting the editor, this empties the editor's queue of activities started for a
     * result. Without that, clickItem would read an earlier request instead of the eraser's.
     */
    private EditorActivity openEditor() throws Exception {
        File photo = writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "figure.png"), figurePhoto(240, 320));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo))).setup().get();
        SuitView suitView = editor.findViewById(R.id.suitView);
        waitFor(5000, () -> suitView.suitBitmap != null);
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // the cropper's request 203, the editor tests' business
        }
        return editor;
    }

    /** Taps the bottom panel's item and returns the eraser it started, loaded. */
    private ShadowActivity.IntentForResult clickItem(Activity host, int item, int request) throws Exception {
        ((ViewGroup) host.findViewById(R.id.panel_bottommenu).findViewById(R.id.ln_pn_filter_con)).getChildAt(item).performClick();
        // Only the first started activity is checked, so the tap must start the eraser directly
        // (request 7 from editor item 3, 6 from adjust item 2).
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        assertEquals(BgEraserActivity.class.getName(), started.intent.getComponent().getClassName());
        startEraser(started.intent);
        return started;
    }

    /**
     * Waits for one of two outcomes: the eraser finishes (a load failure), or main_rel holds two
     * children and the second has been laid out with a width. Child 1 is the erase view; child 0
     * is the original shown beneath it during repair.
     */
    private void startEraser(Intent intent) throws Exception {
        eraser = Robolectric.buildActivity(BgEraserActivity.class, intent).setup().get();
        mainRel = eraser.findViewById(R.id.main_rel);
        waitFor(5000, () -> eraser.isFinishing() || (mainRel.getChildCount() == 2 && mainRel.getChildAt(1).getWidth() > 0));
        view = eraser.isFinishing() ? null : (MagicEraseView) mainRel.getChildAt(1);
    }

    private void click(int id) {
        eraser.findViewById(id).performClick();
    }

    /** Top bar: 0 cancel, 2 undo, 3 redo, 5 done (they have no ids, only their onClick). */
    private void clickTop(int index) {
        ((ViewGroup) eraser.findViewById(R.id.bg_eraser_top)).getChildAt(index).performClick();
    }

    /** The photo's area in the view: the padded bitmap's place less the pad. */
    private RectF photoRect() {
        // The drawable is the photo with pad added on every side. The drawable's bounds are mapped
        // into view coordinates, then the pad is removed at the mapped scale. For example, with
        // imageWidth 240, pad 80 and a mapped width of 360, sx is 360/400 = 0.9, so the photo
        // starts 72 px right of r.left.
        RectF r = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(r);
        int pad = BitmapUtils.dpToPx(eraser, 40);
        float sx = r.width() / (BgEraserActivity.imageWidth + 2 * pad), sy = r.height() / (BgEraserActivity.imageHeight + 2 * pad);
        return new RectF(r.left + pad * sx, r.top + pad * sy, r.right - pad * sx, r.bottom - pad * sy);
    }

    /** What the eraser shows at the fractions fx, fy of the photo. */
    private int shown(double fx, double fy) {
        // Reads the drawable's bitmap directly instead of drawing the view. s rescales from the
        // padded image to the bitmap's own size. With a 400-wide bitmap, imageWidth 240 and pad
        // 80, s is 1, and fx 0.5 reads x = 80 + 120 = 200.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pad = BitmapUtils.dpToPx(eraser, 40);
        double s = (double) b.getWidth() / (BgEraserActivity.imageWidth + 2 * pad);
        return b.getPixel((int) (s * (pad + fx * BgEraserActivity.imageWidth)), (int) (s * (pad + fy * BgEraserActivity.imageHeight)));
    }

    /** A one-finger touch along the photo fractions (x0,fy)..(x1,fy), the finger dy px lower. */
    private void drag(View target, double x0, double x1, double fy, float dy) {
        // Every event shares one y, so the stroke is horizontal. A non-zero dy puts the finger
        // below the photo row meant to be edited. With x0 equal to x1, the four moves stay in
        // place and the gesture acts as a tap.
        RectF p = photoRect();
        float y = p.top + (float) fy * p.height() + dy;
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.left + (float) x0 * p.width(), y, 0));
        for (int i = 1; i <= 4; i++) {
            float x = p.left + (float) (x0 + (x1 - x0) * i / 4) * p.width();
            target.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p.left + (float) x1 * p.width(), y, 0));
    }

    /**
     * Pointer 0 stays at (100, 100), and pointer 1 sits spacing px to its right. Going from 100 to
     * 200 doubles the finger gap, which the zoom check expects to become scale 2.
     */
    private static MotionEvent pinch(int action, float spacing) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 100;
        coords[1].x = 100 + spacing;
        coords[1].y = 100;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Done's work is given one second of main-looper time before the finish and RESULT_OK are
     * checked. The result then reaches the host with no data intent.
     */
    private void done(Activity host, ShadowActivity.IntentForResult started) {
        clickTop(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /** From the editor: magic, manual erase, repair, undo, redo, zoom, Done masks the photo. */
    @Test
    public void editorEraseItemErasesRepairsUndoesZoomsAndDoneMasksThePhoto() throws Exception {
        EditorActivity editor = openEditor();
        ShadowActivity.IntentForResult started = clickItem(editor, 3, 7);

        click(R.id.btn_magic_rel);
        // A tap on white at x 0.15: the 235 strip (20 off white) should clear with it, while the
        // 200 strip (55 off) and the figure stay.
        drag(view, 0.15, 0.15, 0.5, 0); // a tap on the white
        assertEquals(0, Color.alpha(shown(0.15, 0.5)));
        assertEquals(0, Color.alpha(shown(0.5, 0.05))); // the near-white strip is within 30
        assertTrue(near(shown(0.5, 0.95), GREY_STRIP, 2)); // 55 off white: kept
        assertTrue(near(shown(0.5, 0.4), FIGURE, 2));

        click(R.id.btn_man_erase_rel); // brush 75 px above the finger
        drag(view, 0.4, 0.6, 0.5, 75);
        // The photo fraction of the finger's own row. Because the brush sits 75 px above the
        // finger, the figure must survive there.
        float fingerY = 0.5f + 75 / photoRect().height();
        assertEquals(0, Color.alpha(shown(0.5, 0.5)));
        // 0.38 lies on the figure (which starts at 1/3) but outside the 0.4..0.6 path, so the
        // brush's reach extends past the finger's path.
        assertEquals(0, Color.alpha(shown(0.38, 0.5)));
        assertTrue(near(shown(0.5, fingerY), FIGURE, 2));

        click(R.id.btn_repair_rel);
        assertEquals(View.VISIBLE, mainRel.getChildAt(0).getVisibility()); // the original beneath
        // A narrower repair stroke restores the centre but leaves 0.38 erased, so repair acts only
        // near its own path.
        drag(view, 0.46, 0.54, 0.5, 75);
        assertTrue(near(shown(0.5, 0.5), FIGURE, 2));
        assertEquals(0, Color.alpha(shown(0.38, 0.5)));

        // Undo and redo are polled with waitFor instead of being checked at once. Undo order is
        // newest first: the repair, then the erase stroke. The magic erase is not undone, so 0.15
        // stays clear.
        clickTop(2); // undo the repair
        waitFor(5000, () -> Color.alpha(shown(0.5, 0.5)) == 0);
        clickTop(2); // undo the stroke
        waitFor(5000, () -> near(shown(0.38, 0.5), FIGURE, 2));
        assertEquals(0, Color.alpha(shown(0.15, 0.5)));
        clickTop(3); // redo the stroke
        waitFor(5000, () -> Color.alpha(shown(0.38, 0.5)) == 0);

        // In zoom mode, main_rel takes the gestures. The pinch doubles the finger gap, giving
        // scale 2. The one-finger drag of (50, 30) must then move main_rel by exactly that,
        // unscaled.
        click(R.id.btn_zoom_rel);
        mainRel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mainRel.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        mainRel.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 200));
        mainRel.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        mainRel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(2f, mainRel.getScaleX(), 0.01f);
        assertEquals(2f, mainRel.getScaleY(), 0.01f);
        mainRel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mainRel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 130, 0));
        mainRel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 130, 0));
        assertEquals(50f, mainRel.getTranslationX(), 0.01f);
        assertEquals(30f, mainRel.getTranslationY(), 0.01f);

        // The editor's photo should match the last state: magic clear, the redone stroke erased at
        // the centre, and the grey strip and the figure above and below the stroke kept.
        done(editor, started);
        Bitmap photo = ((SuitView) editor.findViewById(R.id.suitView)).suitBitmap;
        assertEquals(0, Color.alpha(pixelAt(photo, 0.15, 0.5)));
        assertEquals(0, Color.alpha(pixelAt(photo, 0.5, 0.05)));
        assertEquals(0, Color.alpha(pixelAt(photo, 0.5, 0.5)));
        assertTrue(near(pixelAt(photo, 0.5, 0.95), GREY_STRIP, 2));
        assertTrue(near(pixelAt(photo, 0.5, 0.35), FIGURE, 2));
        assertTrue(near(pixelAt(photo, 0.5, fingerY), FIGURE, 2));
    }

    /** From the adjust screen: its Erase item (request 6), a magic tap, Done shows the result. */
    @Test
    public void adjustScreenEraseItemHandsTheMaskedPhotoBack() throws Exception {
        // The adjust screen takes its photo from EditorSession, so it must be set before the
        // activity is built.
        EditorSession.getInstance().setBitmap(figurePhoto(240, 320));
        SuitEditorAdjActivity adjust = Robolectric.buildActivity(SuitEditorAdjActivity.class).setup().get();
        ShadowActivity.IntentForResult started = clickItem(adjust, 2, 6);

        click(R.id.btn_magic_rel);
        // A tap on white at x 0.9 also clears x 0.1 on the far side of the figure, and the shown
        // result keeps the input's 240 px width.
        drag(view, 0.9, 0.9, 0.5, 0);
        done(adjust, started);
        Bitmap shownPhoto = ((BitmapDrawable) ((ImageView) adjust.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(240, shownPhoto.getWidth());
        assertEquals(0, Color.alpha(pixelAt(shownPhoto, 0.1, 0.5)));
        assertTrue(near(pixelAt(shownPhoto, 0.5, 0.5), FIGURE, 2));
    }

    /** Cancel returns RESULT_CANCELED and leaves the photo; a photo that can't load finishes. */
    @Test
    public void cancelLeavesThePhotoAndAFailedLoadFinishes() throws Exception {
        EditorActivity editor = openEditor();
        SuitView suitView = editor.findViewById(R.id.suitView);
        Bitmap before = suitView.suitBitmap;
        ShadowActivity.IntentForResult started = clickItem(editor, 3, 7);
        click(R.id.btn_man_erase_rel);
        drag(view, 0.4, 0.6, 0.5, 75);
        clickTop(0);
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // assertSame shows that a cancel leaves the editor's bitmap object in place, not merely
        // equal pixels.
        assertSame(before, suitView.suitBitmap);
        assertTrue(near(pixelAt(before, 0.5, 0.5), FIGURE, 2));

        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        // A missing file ends startEraser's wait on the finishing branch, so the eraser finishes
        // without ever showing an erase view.
        startEraser(new Intent(RuntimeEnvironment.getApplication(), BgEraserActivity.class).setData(Uri.fromFile(missing)));
        assertTrue(eraser.isFinishing());
    }
}
