/*
 * Exercises the background panel on the editor and on the adjust screen. setUp grants camera and
 * storage permissions, registers a media content provider, mounts external storage and starts
 * WomenSareMenu. editor() then opens EditorActivity on a 100 x 200 grey JPEG, and adjust() opens
 * SuitEditorAdjActivity on a grey snapshot placed in EditorSession. openPanel returns the panel's
 * buttons, which the tests use by position: 0 gallery, 1 camera, 2 colour, 3 remove. On the editor
 * each result shows as img_bg's background. On the adjust screen camera, colour and remove set the
 * work view's background, while a gallery pick becomes a sticker.
 */
package com.zendebex;

import static com.photosuit.testing.TestImages.near;
import static com.photosuit.testing.TestImages.waitFor;
import static com.photosuit.testing.TestImages.writeJpeg;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.beldarex.EditorSession;
import com.beldarex.SuitEditorAdjActivity;
import com.menwedding.photosuit.R;
import com.photosuit.host.MediaStoreProvider;
import com.velrenix.womensaree.WomenSareMenu;
import com.velrenix.womensaree.activity.EditorActivity;
import com.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SuitBackgroundPanelTest {

    /**
     * The launcher screen; the editor's intent is built with it as context, and its cache
     * directory holds the test photo.
     */
    private WomenSareMenu menu;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery picker lists images through this media content provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Mounted storage lets the screens and the tests write files under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The menu sets AppUtils' screen size and starts the editor.
        menu = Robolectric.buildActivity(WomenSareMenu.class).setup().get();
    }

    private EditorActivity editor() throws Exception {
        // The photo reaches the editor as a file URI in the intent's data.
        File photo = writeJpeg(new File(menu.getCacheDir(), "photo.jpg"), 100, 200, Color.GRAY);
        return Robolectric.buildActivity(EditorActivity.class,
                new Intent(menu, EditorActivity.class).setData(android.net.Uri.fromFile(photo))).setup().visible().get();
    }

    /** The adjust screen as the editor's save leaves it: the snapshot in EditorSession. */
    private SuitEditorAdjActivity adjust() {
        Bitmap snapshot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.GRAY);
        EditorSession.getInstance().setBitmap(snapshot);
        return Robolectric.buildActivity(SuitEditorAdjActivity.class).setup().visible().get();
    }

    /** Opens the Background item of the bottom strip; returns the panel's buttons. */
    private static ViewGroup openPanel(Activity a, int item) {
        // item is a position in the strip: 1 on the editor, 0 on the adjust screen.
        View bottom = a.findViewById(R.id.panel_bottommenu);
        ((ViewGroup) bottom.findViewById(R.id.ln_pn_filter_con)).getChildAt(item).performClick();
        ViewGroup frameTop = bottom.findViewById(R.id.frame_top);
        // The panel is the first child of frame_top, and its own ln_pn_filter_con holds its
        // buttons, apart from the strip's row of the same id.
        return ((SuitBackgroundPanel) frameTop.getChildAt(0)).findViewById(R.id.ln_pn_filter_con);
    }

    private static Drawable editorBg(Activity a) {
        return a.findViewById(R.id.img_bg).getBackground();
    }

    private static Drawable workBg(Activity a) {
        return a.findViewById(R.id.rel_ed_work_view).getBackground();
    }

    private static int pixel(Drawable d) {
        // Reads the centre pixel of a bitmap background.
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Answers the camera intent as the host's camera app would: a JPEG in EXTRA_OUTPUT, then OK. */
    private static void answerCamera(Activity a, int request, int color) throws Exception {
        // Other started activities are skipped until the capture intent is found.
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()))
            camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, camera.requestCode);
        android.net.Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Colour 0 means a cancelled camera: no file is written and RESULT_CANCELED is sent. Any
        // other colour writes a 120 x 80 JPEG of it to the EXTRA_OUTPUT path and sends RESULT_OK.
        if (color != 0) writeJpeg(new File(out.getPath()), 120, 80, color);
        shadowOf(a).receiveResult(camera.intent, color != 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // Idling the main looper runs work the result posted, so the background is set before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the colour picker, touches a spot of its square, and presses OK or Cancel; returns the swatch colour. */
    private static int pickColour(ViewGroup panel, int button) {
        panel.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup root = (ViewGroup) shadowOf(dialog).getView();
        // Child 0 of the dialog's view is the picker square, and child 1 is the swatch showing the
        // chosen colour.
        View picker = root.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A touch 80% across and 30% down picks a colour, and the next assertion checks it is not
        // pure red, so the swatch has visibly changed.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.8f, picker.getHeight() * 0.3f, 0));
        int swatch = ((ColorDrawable) root.getChildAt(1).getBackground()).getColor();
        assertNotEquals(Color.RED, swatch);
        // BUTTON_POSITIVE applies the colour; BUTTON_NEGATIVE closes the dialog without a change.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return swatch;
    }

    /** In the editor: gallery pick closes the picker and the picture stands behind the suit. */
    @Test
    public void editorGalleryPickBecomesTheBackground() throws Exception {
        // A 120 x 80 blue JPEG in DCIM on external storage, for the gallery grid to list.
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg"), 120, 80, Color.BLUE);
        EditorActivity editor = editor();
        openPanel(editor, 1).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = editor.findViewById(R.id.gv_ip_photo);
        // The grid fills asynchronously, so the test waits up to 5 seconds for the first cell.
        waitFor(5000, () -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the pick, the picker fragment tagged text is gone and the top bar is shown again.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("text"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.top_bar_ac).getVisibility());
        assertTrue(near(pixel(editorBg(editor)), Color.BLUE, 30));
    }

    /** In the editor: the camera's photo stands behind the suit; a cancelled camera says so. */
    @Test
    public void editorCameraPhotoBecomesTheBackground() throws Exception {
        EditorActivity editor = editor();
        ViewGroup panel = openPanel(editor, 1);
        panel.getChildAt(1).performClick();
        // The editor's camera request code is 6; a cancelled result shows a toast and leaves no
        // bitmap background.
        answerCamera(editor, 6, 0);
        assertEquals("RESULT!=RESULT_OK", ShadowToast.getTextOfLatestToast());
        Drawable before = editorBg(editor);
        assertFalse(before instanceof BitmapDrawable);

        panel.getChildAt(1).performClick();
        answerCamera(editor, 6, Color.GREEN);
        assertTrue(near(pixel(editorBg(editor)), Color.GREEN, 30));
    }

    /** In the editor: colour sets the picked colour (a cancelled picker changes nothing); remove clears it. */
    @Test
    public void editorColourAndRemove() throws Exception {
        EditorActivity editor = editor();
        ViewGroup panel = openPanel(editor, 1);
        Drawable before = editorBg(editor);
        pickColour(panel, DialogInterface.BUTTON_NEGATIVE);
        // A cancelled picker leaves the very same drawable object in place.
        assertSame(before, editorBg(editor));

        int colour = pickColour(panel, DialogInterface.BUTTON_POSITIVE);
        // OK makes the background a ColorDrawable of exactly the swatch colour.
        assertEquals(colour, ((ColorDrawable) editorBg(editor)).getColor());

        panel.getChildAt(3).performClick();
        // Remove sets a transparent colour drawable rather than clearing the background.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) editorBg(editor)).getColor());
    }

    /** On the adjust screen: camera, colour and remove set the work-area background. */
    @Test
    public void adjustCameraColourAndRemoveSetTheWorkArea() throws Exception {
        SuitEditorAdjActivity adjust = adjust();
        ViewGroup panel = openPanel(adjust, 0);
        panel.getChildAt(1).performClick();
        // The adjust screen uses request code 4 for the camera.
        answerCamera(adjust, 4, 0);
        assertFalse(workBg(adjust) instanceof BitmapDrawable);
        panel.getChildAt(1).performClick();
        answerCamera(adjust, 4, Color.GREEN);
        assertTrue(near(pixel(workBg(adjust)), Color.GREEN, 30));

        int colour = pickColour(panel, DialogInterface.BUTTON_POSITIVE);
        assertEquals(colour, ((ColorDrawable) workBg(adjust)).getColor());

        panel.getChildAt(3).performClick();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) workBg(adjust)).getColor());
    }

    /** On the adjust screen: a gallery pick is added as a sticker. */
    @Test
    public void adjustGalleryPickBecomesASticker() throws Exception {
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg"), 120, 80, Color.BLUE);
        SuitEditorAdjActivity adjust = adjust();
        openPanel(adjust, 0).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = adjust.findViewById(R.id.gv_ip_photo);
        waitFor(5000, () -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        // As on the editor, the picker fragment is gone after the pick.
        assertNull(adjust.getSupportFragmentManager().findFragmentByTag("text"));
        StickerView stickers = adjust.findViewById(R.id.sticker_view_bear);
        Bitmap drawn = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new android.graphics.Canvas(drawn));
        // The sticker view is drawn into a bitmap, and its centre, where the new sticker is
        // placed, must show the picked blue.
        assertTrue(near(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2), Color.BLUE, 30));
    }
}
