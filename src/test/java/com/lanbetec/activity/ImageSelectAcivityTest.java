/*
 * Tests the photo picker against a test MediaStore provider and JPEGs written to external storage.
 * It covers the menu's Start > Gallery path, the missing-permission path, an empty store, and a
 * pick from the editor's flip button. nextPicker drains the shadow's queue of started activities
 * up to the picker's start. receiveResult feeds the pick back so the menu or editor can be
 * followed. File modification times fix the order of albums and photos.
 */
package com.lanbetec.activity;

import static com.photosuit.testing.TestImages.near;
import static com.photosuit.testing.TestImages.waitFor;
import static com.photosuit.testing.TestImages.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetec.util.MediaItem;
import com.menwedding.photosuit.R;
import com.photosuit.host.MediaStoreProvider;
import com.velrenix.womensaree.WomenSareMenu;
import com.velrenix.womensaree.activity.EditorActivity;
import com.view.SuitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageSelectAcivityTest {

    private File root;

    @Before
    public void setUp() {
        // Registering the provider under the media authority, the one MediaStore uses, routes the
        // app's media queries to MediaStoreProvider before each test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
    }

    private static void grantStorage() {
        // Grants both storage permissions; a test that skips this runs without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Menu > Start > Gallery; returns the picker start the menu made (null if none). */
    private static ShadowActivity.IntentForResult clickStartGallery(WomenSareMenu menu) {
        menu.findViewById(R.id.btnStart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gallery_gallery_camera_dialog).performClick();
        // Tapping Gallery must dismiss the chooser dialog before anything else is checked.
        assertFalse(dialog.isShowing());
        return nextPicker(menu);
    }

    /** The next start of the picker, skipping others (permission requests, the cropper). */
    private static ShadowActivity.IntentForResult nextPicker(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Each call consumes entries from the shadow's queue of started-for-result activities, so
        // skipped ones are lost to later calls. The loop returns null once the queue is empty.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null
                    && ImageSelectAcivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static int rowColor(ListView albums, int position) {
        // getView with a null convertView builds a fresh row; its background must be a
        // ColorDrawable or the cast fails.
        return ((ColorDrawable) albums.getAdapter().getView(position, null, albums).getBackground()).getColor();
    }

    private static String rowName(ListView albums, int position) {
        return ((TextView) albums.getAdapter().getView(position, null, albums)
                .findViewById(R.id.tv_row_album_adapter_item_album)).getText().toString();
    }

    private static String photoPath(GridView photos, int position) {
        return ((MediaItem) photos.getAdapter().getItem(position)).getPath();
    }

    /** Start > Gallery lists both albums, switches album on a tap, a photo opens the editor. */
    @Test
    public void galleryFromMenuListsAlbumsAndOpensEditorWithPickedPhoto() throws Exception {
        grantStorage();
        File beach1 = writeJpeg(new File(root, "DCIM/Beach/b1.jpg"), 40, 40, Color.BLUE);
        File beach2 = writeJpeg(new File(root, "DCIM/Beach/b2.jpg"), 40, 40, Color.BLUE);
        File party = writeJpeg(new File(root, "Pictures/Party/p1.jpg"), 40, 40, Color.RED);
        // Newer times sort first, giving beach1, then beach2, then party, so Beach holds the
        // newest photo.
        beach1.setLastModified(3_000_000_000L);
        beach2.setLastModified(2_000_000_000L);
        party.setLastModified(1_000_000_000L);

        WomenSareMenu menu = Robolectric.buildActivity(WomenSareMenu.class).setup().get();
        ShadowActivity.IntentForResult pick = clickStartGallery(menu);
        // Request code 4 is the Gallery start from the menu; the editor's flip button uses 5.
        assertEquals(4, pick.requestCode);

        ImageSelectAcivity picker = Robolectric.buildActivity(ImageSelectAcivity.class, pick.intent).setup().get();
        ListView albums = picker.findViewById(R.id.lv_ip_album);
        GridView photos = picker.findViewById(R.id.gv_ip_photo);
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Beach", rowName(albums, 0)); // newest photo's album first, and selected
        assertEquals("Party", rowName(albums, 1));
        // Dark grey marks the selected album row, light grey the others.
        assertEquals(Color.DKGRAY, rowColor(albums, 0));
        assertEquals(Color.LTGRAY, rowColor(albums, 1));
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(beach1.getAbsolutePath(), photoPath(photos, 0));
        assertEquals(beach2.getAbsolutePath(), photoPath(photos, 1));

        // Tapping row 1 selects Party: the row colours swap and the grid shows its single photo.
        albums.performItemClick(null, 1, albums.getAdapter().getItemId(1));
        assertEquals(Color.LTGRAY, rowColor(albums, 0));
        assertEquals(Color.DKGRAY, rowColor(albums, 1));
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals(party.getAbsolutePath(), photoPath(photos, 0));
        final ImageView cell = photos.getAdapter().getView(0, null, photos)
                .findViewById(R.id.im_row_album_adapter_item_photo);
        // Waits for a drawable before sampling the thumbnail's middle pixel at (20, 20). The
        // tolerance allows for JPEG compression shifting the colour.
        waitFor(5000, () -> cell.getDrawable() != null);
        assertTrue(near(((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(20, 20), Color.RED, 40));

        photos.performItemClick(null, 0, photos.getAdapter().getItemId(0));
        assertTrue(picker.isFinishing());
        // A tapped photo finishes the picker with RESULT_OK and its file URI as data.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Uri.fromFile(party), result.getData());

        // Feeding the picker's result back to the menu, as the answer to the same request, must
        // start EditorActivity on that URI.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, result);
        Intent editor = shadowOf(menu).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(party), editor.getData());
    }

    /** Without storage permission, Gallery asks for it and opens nothing. */
    @Test
    public void galleryWithoutPermissionAsksForItAndOpensNothing() {
        // A photo exists but no permission is granted, so the menu only requests it, with request
        // code 0.
        writeJpegQuietly(new File(root, "DCIM/Beach/b1.jpg"));
        WomenSareMenu menu = Robolectric.buildActivity(WomenSareMenu.class).setup().get();
        assertNull(clickStartGallery(menu));
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    private static void writeJpegQuietly(File file) {
        try {
            writeJpeg(file, 20, 20, Color.GREEN);
        } catch (Exception e) {
            // Wrapping the checked exception in an AssertionError fails the test without needing a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    /** An empty media store gives an empty picker that stays open. */
    @Test
    public void emptyMediaStoreGivesEmptyPicker() {
        grantStorage();
        // The picker is started with no intent; with nothing in the store both adapters stay null
        // and it does not finish.
        ImageSelectAcivity picker = Robolectric.buildActivity(ImageSelectAcivity.class).setup().get();
        assertNull(((ListView) picker.findViewById(R.id.lv_ip_album)).getAdapter());
        assertNull(((GridView) picker.findViewById(R.id.gv_ip_photo)).getAdapter());
        assertFalse(picker.isFinishing());
    }

    /** The editor's ib_col_flipY opens the picker (request 5); a pick replaces the photo. */
    @Test
    public void editorFlipYPicksAPhotoThatReplacesTheEditorsPhoto() throws Exception {
        grantStorage();
        File first = writeJpeg(new File(root, "DCIM/Camera/first.jpg"), 60, 60, Color.RED);
        File second = writeJpeg(new File(root, "Pictures/Trip/second.jpg"), 60, 60, Color.BLUE);
        // second is newer, so its Trip album comes first and its photo heads the picker's grid
        // below.
        first.setLastModified(1_000_000_000L);
        second.setLastModified(2_000_000_000L);

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(first))).setup().get();
        final SuitView suitView = editor.findViewById(R.id.suitView);
        // Waits for suitBitmap to be set from the ACTION_VIEW URI before sampling it.
        waitFor(5000, () -> suitView.suitBitmap != null);
        assertTrue(near(centre(suitView), Color.RED, 40));
        assertNull(nextPicker(editor)); // only the cropper (request 203) so far

        editor.findViewById(R.id.ib_col_flipY).performClick();
        ShadowActivity.IntentForResult pick = nextPicker(editor);
        assertEquals(5, pick.requestCode);

        ImageSelectAcivity picker = Robolectric.buildActivity(ImageSelectAcivity.class, pick.intent).setup().get();
        GridView photos = picker.findViewById(R.id.gv_ip_photo);
        assertEquals(second.getAbsolutePath(), photoPath(photos, 0));
        photos.performItemClick(null, 0, photos.getAdapter().getItemId(0));

        // The picker's own result code and intent go back to the editor, which must then show the
        // blue photo in place of the red one.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(5000, () -> near(centre(suitView), Color.BLUE, 40));
    }

    private static int centre(SuitView view) {
        // Integer division picks the centre pixel, for example (30, 30) for a 60x60 bitmap.
        return view.suitBitmap.getPixel(view.suitBitmap.getWidth() / 2, view.suitBitmap.getHeight() / 2);
    }
}
