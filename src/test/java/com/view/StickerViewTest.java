/*
 * Checks stickers on the two editing screens with Robolectric's native graphics, judging each
 * result by pixels rendered from the views. Each test gets a sticker into the screen's
 * StickerView, either from a cached file or handed straight to addStickerToView. waitForSticker
 * then records the view and the sticker's drawn size and centre in the shared fields view, w, h,
 * cx and cy. gestures and assertSavedWithoutBorder read and update those fields, so they must run
 * after waitForSticker, with gestures first. Recorder appends each listener callback to heard, and
 * gestures compares that list with the expected order.
 */
package com.view;

import static com.photosuit.testing.EditorScreens.touch;
import static com.photosuit.testing.EditorScreens.touches;
import static com.photosuit.testing.TestImages.near;
import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldarex.EditorSession;
import com.beldarex.SuitEditorAdjActivity;
import com.menwedding.photosuit.R;
import com.photosuit.testing.EditorScreens;
import com.sticker.Sticker;
import com.velrenix.ads.AppUtils;
import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stickers on both editors: BaseActivity hands a bitmap to the screen's StickerView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerViewTest {

    /**
     * The two halves of the test sticker; a horizontal flip swaps which half lies on each side of
     * the centre, which is how the tests detect a flip.
     */
    private static final int GREEN = Color.rgb(0, 200, 0);
    private static final int BLUE = Color.rgb(0, 0, 200);
    /**
     * Expected colours of the delete icon at the sticker's top-left corner and the flip icon at
     * its top-right, matched with a tolerance of 30.
     */
    private static final int DELETE_RED = Color.rgb(229, 57, 53);
    private static final int FLIP_BLUE = Color.rgb(30, 136, 229);

    /**
     * Names of listener callbacks in the order Recorder received them.
     */
    private final List<String> heard = new ArrayList<>();
    private StickerView view;
    /**
     * Drawn width and height of the sticker and its centre, in the sticker view's pixels; gestures
     * moves cx and cy to the sticker's new centre.
     */
    private float w, h, cx, cy;

    @Before
    public void setUp() {
        // Initialises AppUtils with the application before any screen is opened.
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    /** 100 x 60: left half green, right half blue. */
    private static Bitmap stickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREEN);
        for (int y = 0; y < 60; y++) {
            for (int x = 50; x < 100; x++) {
                bitmap.setPixel(x, y, BLUE);
            }
        }
        return bitmap;
    }

    private static Bitmap render(View v) {
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the view leaves undrawn
        // reads alpha 0; the tests rely on this to tell empty space from sticker.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int px(Bitmap b, float x, float y) {
        // Rounds instead of truncating, so a coordinate such as 180.5 reads pixel 181.
        return b.getPixel(Math.round(x), Math.round(y));
    }

    /**
     * Waits until the handed bitmap shows in the middle of the screen's sticker view, with its size
     * as BaseActivity's BitmapDrawable gives it.
     */
    private void waitForSticker(BaseActivity activity, Bitmap handed) throws Exception {
        view = activity.findViewById(R.id.sticker_view_bear);
        // The sizes come from a BitmapDrawable built with the activity's resources, so they
        // include the same density scaling the screen applies, which can differ from the bitmap's
        // own pixel size.
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), handed);
        w = drawable.getIntrinsicWidth();
        h = drawable.getIntrinsicHeight();
        // The sticker is expected to be placed at the view's centre.
        cx = view.getWidth() / 2f;
        cy = view.getHeight() / 2f;
        // A quarter width left of the centre lies in the green half only while the sticker is
        // placed and not flipped; the wait ends once that pixel is within 10 of GREEN.
        waitFor(5000, () -> near(px(render(view), cx - w / 4, cy), GREEN, 10));
    }

    /**
     * Shown with border and icons; the flip icon mirrors it, a drag moves it, two fingers double
     * and turn it 90 degrees; the listener hears each. Returns the sticker's last centre.
     */
    private void gestures() {
        Bitmap shown = render(view);
        // Top-left corner of the sticker; the icons are drawn 16 pixels above its top corners and
        // the white border just outside its edges.
        float x0 = cx - w / 2, y0 = cy - h / 2;
        assertTrue(near(px(shown, cx + w / 4, cy), BLUE, 10));
        assertTrue(near(px(shown, x0 - 1, cy), Color.WHITE, 30));
        assertTrue(near(px(shown, x0, y0 - 16), DELETE_RED, 30));
        assertTrue(near(px(shown, x0 + w, y0 - 16), FLIP_BLUE, 30));

        // The listener is set after the sticker was added, so no added callback is expected.
        view.setStickerListener(new Recorder());
        // Tapping the top-right corner hits the flip icon; afterwards the left quarter shows blue,
        // the mirrored right half.
        touch(view, MotionEvent.ACTION_DOWN, x0 + w, y0);
        touch(view, MotionEvent.ACTION_UP, x0 + w, y0);
        assertTrue(near(px(render(view), cx - w / 4, cy), BLUE, 10));

        // A drag from the centre by (60, 40) moves the sticker by the same offset. It stays
        // flipped, and a spot 5 pixels inside its old top-left corner is now empty.
        EditorScreens.drag(view, cx, cy, cx + 60, cy + 40);
        float nx = cx + 60, ny = cy + 40;
        shown = render(view);
        assertTrue(near(px(shown, nx - w / 4, ny), BLUE, 10));
        assertTrue(near(px(shown, nx + w / 4, ny), GREEN, 10));
        assertEquals(0, Color.alpha(px(shown, cx - w / 2 + 5, cy - h / 2 + 5)));

        // Pointer index 1 encoded in the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = MotionEvent.ACTION_POINTER_INDEX_MASK & (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The fingers start 40 apart on a horizontal line and end 80 apart on a vertical one. The
        // span doubles and the line between them turns by 90 degrees, giving scale 2 and a quarter
        // turn.
        touches(view, MotionEvent.ACTION_DOWN, nx - 20, ny);
        touches(view, MotionEvent.ACTION_POINTER_DOWN | second, nx - 20, ny, nx + 20, ny);
        touches(view, MotionEvent.ACTION_MOVE, nx, ny - 40, nx, ny + 40);
        touches(view, MotionEvent.ACTION_POINTER_UP | second, nx, ny - 40, nx, ny + 40);
        touches(view, MotionEvent.ACTION_UP, nx, ny - 40);
        shown = render(view);
        // doubled and turned: 2h wide, 2w tall
        assertTrue(Color.alpha(px(shown, nx, ny + 0.9f * w)) == 255);
        assertEquals(0, Color.alpha(px(shown, nx + h + 15, ny)));
        assertTrue(near(px(shown, nx + h + 1, ny), Color.WHITE, 30));
        // The flip tap reports only flipped, while the drag and the pinch each report touchedDown
        // and then their finish event, in exactly this order.
        assertEquals(Arrays.asList("flipped", "touchedDown", "dragFinished", "touchedDown", "zoomFinished"), heard);
        // The saved-image checks look at the moved centre.
        cx = nx;
        cy = ny;
    }

    /** The saved image holds the sticker, and no border where the view drew one. */
    private void assertSavedWithoutBorder(Bitmap saved, Bitmap before, View work) {
        // The sticker view and the work view can sit at different places in the window. The centre
        // is shifted by the difference of their window positions so it can be read in the saved
        // image, which is taken to share the work view's coordinates.
        int[] a = new int[2], b = new int[2];
        view.getLocationInWindow(a);
        work.getLocationInWindow(b);
        float x = cx + a[0] - b[0], y = cy + a[1] - b[1];
        // Half the turned sticker's height is w, so 0.5 w below the centre is inside it and must
        // be opaque.
        assertEquals(255, Color.alpha(px(saved, x, y + 0.5f * w)));
        // Just past both sides, where the view drew its white border, the saved pixel must match
        // the pre-sticker render within 8, so no border was saved.
        assertTrue(near(px(saved, x + h + 1, y), px(before, x + h + 1, y), 8));
        assertTrue(near(px(saved, x - h - 1, y), px(before, x - h - 1, y), 8));
    }

    /** In EditorActivity: a sticker from the "stickers" cache, its gestures, the snapshot. */
    @Test
    public void editorStickerMovesFlipsScalesRotatesAndSnapshotHasNoBorder() throws Exception {
        // Opened without a photo; waiting for suit_src's drawable lets the work area finish
        // drawing before the reference render is taken.
        EditorActivity editor = EditorScreens.openEditor(null);
        View work = EditorScreens.suitView(editor).getView();
        waitFor(5000, () -> ((ImageView) editor.findViewById(R.id.suit_src)).getDrawable() != null);
        Bitmap before = render(work);

        // The PNG is written first, so loadCachedImage finds it in the stickers cache under the
        // requested name.
        File cached = new File(editor.getFilesDir(), "stickers/hat.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            stickerBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the catalogue's tap on an image already downloaded: no network needed
        editor.loadCachedImage("stickers", "http://127.0.0.1:9/", "hat.png");
        // The expected size comes from the decoded file, the same bitmap the screen loads.
        waitForSticker(editor, BitmapFactory.decodeFile(cached.getPath()));
        gestures();

        editor.findViewById(R.id.ib_col_save).performClick();
        // Saving starts another activity, and the image saved for it is read back from
        // EditorSession.
        waitFor(5000, () -> shadowOf(editor).getNextStartedActivity() != null);
        assertSavedWithoutBorder(EditorSession.getInstance().getBitmap(), before, work);
    }

    /** In SuitEditorAdjActivity: a bitmap added as SuitBackgroundPanel adds it, saved image. */
    @Test
    public void adjustScreenStickerMovesFlipsScalesRotatesAndSavedImageHasNoBorder() throws Exception {
        Bitmap snapshot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.YELLOW);
        // The adjust screen opens on a 300 x 400 yellow snapshot.
        SuitEditorAdjActivity adjust = EditorScreens.openAdjust(snapshot);
        waitFor(1000, () -> true);
        View work = adjust.findViewById(R.id.rel_ed_work_view);
        Bitmap before = render(work);

        Bitmap handed = stickerBitmap();
        adjust.addStickerToView(handed);
        waitForSticker(adjust, handed);
        gestures();

        // Storage permissions are granted before saving; the save writes an image file whose path
        // arrives in the IMG_PATH extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        adjust.findViewById(R.id.ib_col_save).performClick();
        // peek leaves the started intent queued, so the next line can still take it and read the
        // path.
        waitFor(5000, () -> shadowOf(adjust).peekNextStartedActivity() != null);
        String path = shadowOf(adjust).getNextStartedActivity().getStringExtra("IMG_PATH");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The path is used as the failure message, naming the file that did not decode.
        assertNotNull(path, saved);
        assertSavedWithoutBorder(saved, before, work);
    }

    /**
     * BaseActivity's listener: a touch outside hides border and icons, a click shows them again;
     * the delete icon removes the sticker.
     */
    @Test
    public void outsideTouchHidesControlsAndDeleteIconRemovesSticker() throws Exception {
        EditorActivity editor = EditorScreens.openEditor(null);
        Bitmap handed = stickerBitmap();
        editor.addStickerToView(handed);
        waitForSticker(editor, handed);
        // The sticker is neither moved nor flipped here; touches at its top-left corner hit the
        // delete icon.
        float x0 = cx - w / 2, y0 = cy - h / 2;

        // (5, 5) is far from the centred sticker, so this is an outside touch. The sticker stays,
        // but its border and delete icon are no longer drawn.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        Bitmap shown = render(view);
        assertTrue(near(px(shown, cx - w / 4, cy), GREEN, 10));
        assertEquals(0, Color.alpha(px(shown, x0 - 1, cy)));
        assertEquals(0, Color.alpha(px(shown, x0, y0 - 16)));

        // A tap on the sticker selects it again and brings back the border and icon.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_UP, cx, cy);
        shown = render(view);
        assertTrue(near(px(shown, x0 - 1, cy), Color.WHITE, 30));
        assertTrue(near(px(shown, x0, y0 - 16), DELETE_RED, 30));

        // Tapping the top-left corner hits the delete icon; once the sticker is gone, both its
        // body and its border read transparent.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_UP, x0, y0);
        shown = render(view);
        assertEquals(0, Color.alpha(px(shown, cx - w / 4, cy)));
        assertEquals(0, Color.alpha(px(shown, x0 - 1, cy)));
    }

    /**
     * Appends one name per callback to heard; it is an inner class so that it can reach that
     * field.
     */
    private class Recorder implements StickerView.StickerListener {
        public void onStickerAdded(Sticker s) { heard.add("added"); }
        public void onStickerClicked(Sticker s) { heard.add("clicked"); }
        public void onStickerDeleted(Sticker s) { heard.add("deleted"); }
        public void onStickerDragFinished(Sticker s) { heard.add("dragFinished"); }
        public void onStickerTouchedDown(Sticker s) { heard.add("touchedDown"); }
        public void onStickerZoomFinished(Sticker s) { heard.add("zoomFinished"); }
        public void onStickerFlipped(Sticker s) { heard.add("flipped"); }
        public void onOutsideTouched() { heard.add("outside"); }
    }
}
