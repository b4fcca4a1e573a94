/*
 * Tests the launcher WomenSareMenu and what it starts, all running under MyApp. These include the
 * background slideshow, remote values copied into the AppConfig singleton, the update and
 * forced-update dialogs, and the camera flow into EditorActivity. They also cover My Work through
 * FolderActivity and PreviewActivity, rate, share, and the back dialog. Remote values come from a
 * key=value file whose path is passed in a system property, so it must be written before the menu
 * starts. AppState.reset runs before and after every test, so state left by one test does not
 * reach the next.
 */
package com.velrenix.womensaree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.menwedding.photosuit.R;
import com.photosuit.host.MediaStoreProvider;
import com.photosuit.testing.AppState;
import com.photosuit.testing.TestImages;
import com.velrenix.ads.AppConfig;
import com.velrenix.ads.ImageSaver;
import com.velrenix.womensaree.activity.EditorActivity;
import com.velrenix.womensaree.activity.FolderActivity;
import com.velrenix.womensaree.activity.PreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WomenSareMenuTest {

    /**
     * This is the app's store page URL, which both the rate and the share checks expect.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.menwedding.photosuit";

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppState.reset();
    }

    /** Points the Remote Config stand-in at a file holding these key=value lines. */
    private static void remoteValues(String... lines) throws Exception {
        // The file lives in the app's cache directory, one key=value pair per line.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote.properties");
        try (FileWriter out = new FileWriter(file)) {
            for (String line : lines) out.write(line + "\n");
        }
        // The path is set as a system property. Calling this after the menu has started would come
        // too late for that start's fetch.
        System.setProperty("photosuit.remoteconfig.file", file.getAbsolutePath());
    }

    private static ActivityController<WomenSareMenu> startMenu() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(WomenSareMenu.class).setup();
    }

    private static void waitForPromotionUrl(final String value) throws Exception {
        // Tests wait on the promotion URL before reading any other remote value.
        TestImages.waitFor(5000, () -> value.equals(AppConfig.getInstance().getAppPromotionUrl()));
    }

    private static String message(AlertDialog dialog) {
        // The null check lets a test compare against a dialog that may not exist. String.valueOf
        // turns the CharSequence message into a String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** MyApp starts and the launcher menu comes up with its four buttons and their words. */
    @Test
    public void menuStartsThroughMyAppWithItsFourButtons() {
        // The application class comes from the manifest, so this confirms MyApp started.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        WomenSareMenu menu = Robolectric.buildActivity(WomenSareMenu.class).setup().get();
        int[] buttons = {R.id.btnStart, R.id.btnFolder, R.id.btnRateUs, R.id.btnShareApp};
        String[] words = {"Start", "My Work", "Rate Us", "Share App"};
        for (int i = 0; i < buttons.length; i++) {
            RelativeLayout button = menu.findViewById(buttons[i]);
            // The two arrays are paired by index. Each button's first child is its label.
            assertEquals(words[i], ((TextView) button.getChildAt(0)).getText().toString());
        }
    }

    /** Slideshow, every remote value in AppConfig, update dialog on; version 1 above code 0. */
    @Test
    public void startRunsSlideshowFetchesRemoteValuesAndOffersTheUpdate() throws Exception {
        remoteValues("apppromotionurl_menwedding=http://127.0.0.1:1/apps.json",
                "stickers_remote_path=sr/", "stickers_file_path=sf.txt",
                "suit_remote_base_path=ur/", "suit_file_name_menwedding=uf.txt",
                "bg_remote_base_path=br/", "bg_filepath=bf.txt",
                "restrictedversioncode_menwedding=0", "isupdateavailable_menwedding=true");
        ActivityController<WomenSareMenu> controller = startMenu();
        RelativeLayout root = controller.get().findViewById(R.id.activity_baby_boy_menu);
        assertTrue(root.getBackground() instanceof TransitionDrawable);
        TransitionDrawable first = (TransitionDrawable) root.getBackground();
        // Running the main looper 4 s ahead lets the slideshow move on. A new background object
        // shows it changed.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertNotSame(first, root.getBackground());

        waitForPromotionUrl("http://127.0.0.1:1/apps.json");
        AppConfig config = AppConfig.getInstance();
        assertEquals("sr/", config.getStickersRemotePath());
        assertEquals("sf.txt", config.getStickersFilePath());
        assertEquals("ur/", config.getSuitRemoteBasePath());
        assertEquals("uf.txt", config.getSuitFileName());
        assertEquals("br/", config.getBackgroundBaseUrl());
        assertEquals("bf.txt", config.getBackgroundFilePath());
        // Restricted code 0 gives a restrict level of 0.
        assertEquals(0, config.getRestrictLevel());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("App Update Notification", shadowOf(update).getTitle().toString());

        controller.pause().resume();
        // The same latest dialog after a pause and resume shows that no second update dialog was
        // created.
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** No update dialog when its flag is false; the forced update on resume; bad code kept. */
    @Test
    public void restrictedVersionForcesUpdateOnResumeAndKeepsItOverABadCode() throws Exception {
        remoteValues("apppromotionurl_menwedding=one", "isupdateavailable_menwedding=false",
                "restrictedversioncode_menwedding=1");
        ActivityController<WomenSareMenu> controller = startMenu();
        waitForPromotionUrl("one");
        // The update flag is false, and the forced dialog does not appear at start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The forced update is checked on resume, after the remote values have arrived.
        controller.pause().resume();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        String restrict = controller.get().getString(R.string.restrict_msg);
        assertEquals(restrict, message(forced));
        // Back leaves the dialog open, so the forced update cannot be dismissed this way.
        forced.onBackPressed();
        assertTrue(forced.isShowing());

        // abc is not a number. A second start within the same test finds level 1 still in
        // AppConfig and keeps it.
        remoteValues("apppromotionurl_menwedding=two", "restrictedversioncode_menwedding=abc");
        startMenu();
        waitForPromotionUrl("two");
        assertEquals(1, AppConfig.getInstance().getRestrictLevel());
    }

    /** Start with no remote file: the failure message, defaults kept, no dialog. */
    @Test
    public void withoutRemoteFileTheMenuGoesOnWithDefaults() throws Exception {
        ActivityController<WomenSareMenu> controller = startMenu();
        // Without a remote file, the fetch failure is reported in a toast that starts with
        // Exception:.
        TestImages.waitFor(5000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Exception:"));
        // The defaults are an empty promotion URL and restrict level 0.
        assertEquals("", AppConfig.getInstance().getAppPromotionUrl());
        assertEquals(0, AppConfig.getInstance().getRestrictLevel());
        controller.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(controller.get().isFinishing());
    }

    /** A rotation recreates the menu and leaves the app open. */
    @Test
    public void rotationRecreatesTheMenuWithoutClosingTheApp() {
        ActivityController<WomenSareMenu> controller = startMenu();
        WomenSareMenu before = controller.get();
        // recreate builds a new instance. Neither the old nor the new one is finishing.
        controller.recreate();
        assertNotSame(before, controller.get());
        assertFalse(before.isFinishing());
        assertFalse(controller.get().isFinishing());
    }

    /** Start > Camera; the answer file opens in EditorActivity; a cancel only says so. */
    @Test
    public void cameraPhotoOpensTheEditorAndCancelOpensNothing() throws Exception {
        // The camera permission is granted up front, so the camera option starts the capture
        // intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WomenSareMenu menu = startMenu().get();
        ShadowActivity shadow = shadowOf(menu);

        menu.findViewById(R.id.btnStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_gallery_camera_dialog).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The output extra holds the Uri the app chose. The test plays the camera by writing a
        // 64x48 red JPEG to that path.
        Uri output = camera.getParcelableExtra("output");
        TestImages.writeJpeg(new File(output.getPath()), 64, 48, Color.RED);
        // The result carries no data, so the app must use the output Uri it chose itself.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output, editor.getData());

        menu.findViewById(R.id.btnStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_gallery_camera_dialog).performClick();
        camera = shadow.getNextStartedActivityForResult().intent;
        // Clearing the started activities lets the null check at the end see only what the cancel
        // started.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("RESULT_!=OKK", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    /** My work lists the save folder; a tap previews, a long press deletes tile and file. */
    @Test
    public void myWorkShowsPreviewsAndDeletesSavedImages() throws Exception {
        // The provider is registered under the media authority, so media queries from the app
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File folder = ImageSaver.getSaveFolder(RuntimeEnvironment.getApplication());
        TestImages.writeJpeg(new File(folder, "a.jpg"), 40, 30, Color.RED);
        // The two widths, 40 and 50, let the preview check tell the images apart.
        TestImages.writeJpeg(new File(folder, "b.jpg"), 50, 20, Color.BLUE);
        WomenSareMenu menu = startMenu().get();
        menu.findViewById(R.id.btnFolder).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        final FolderActivity folderActivity =
                Robolectric.buildActivity(FolderActivity.class, open).setup().visible().get();
        final GridView grid = folderActivity.findViewById(R.id.gridview);
        TestImages.waitFor(5000, () -> grid.getChildCount() == 2);

        // Adapter items are file paths. Their order is not assumed, so the expected width is
        // chosen by the file name.
        String path = (String) grid.getAdapter().getItem(1);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent preview = shadowOf(folderActivity).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(path, preview.getStringExtra("IMG_PATH"));
        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        ImageView shown = previewActivity.findViewById(R.id.imgImage);
        int width = path.endsWith("a.jpg") ? 40 : 50;
        assertEquals(width, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        String kept = (String) grid.getAdapter().getItem(0);
        // The long-press listener is called directly, and it shows a PopupMenu.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_item));
        // Idling the looper lets the deletion and the grid refresh finish before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());
        // The remaining tile must be the one not pressed.
        assertEquals(kept, grid.getAdapter().getItem(0));
        assertFalse(new File(path).exists());
        assertTrue(new File(kept).exists());
    }

    /** PreviewActivity on a missing file says so, and its share offers nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewOfMissingFileSaysItCannotLoad() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("IMG_PATH", "/nowhere/missing.png");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals("Unable to load Image", ShadowToast.getTextOfLatestToast());
        // Resetting the toast means the next check sees only the toast from the share tap.
        ShadowToast.reset();
        preview.findViewById(R.id.allshare).performClick();
        assertEquals("Unable to load Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    /** Rate us opens this app's store page. */
    @Test
    public void rateUsOpensTheStorePage() throws Exception {
        final WomenSareMenu menu = startMenu().get();
        menu.findViewById(R.id.btnRateUs).performClick();
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the loop skips any permission
        // request and keeps the next intent. The one-slot array lets the lambda store it.
        TestImages.waitFor(5000, () -> (started[0] = shadowOf(menu).getNextStartedActivity()) != null
                && !started[0].getAction().endsWith("REQUEST_PERMISSIONS"));
        Intent view = started[0];
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORE, view.getDataString());
    }

    /** Share app opens a chooser with the app's name and link. */
    @Test
    public void shareAppCarriesNameAndLink() {
        WomenSareMenu menu = startMenu().get();
        menu.findViewById(R.id.btnShareApp).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String name = menu.getString(R.string.app_name);
        assertEquals(name, send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The share text must name the app in single quotes and end with the store page URL.
        assertTrue(text, text.contains("'" + name + "'") && text.endsWith(STORE));
    }

    /** Back shows the exit dialog; Feedback opens the email chooser; Exit finishes. */
    @Test
    public void backOffersFeedbackAndExit() {
        WomenSareMenu menu = startMenu().get();
        menu.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // Back does not finish the menu. It opens this dialog.
        assertEquals(menu.getString(R.string.backpressed_message), message(exit));

        // The positive button is Feedback. It closes the dialog and opens an email chooser while
        // the menu keeps running.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(menu.getString(R.string.chooser_text), String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        // A second back shows the same dialog again.
        assertTrue(exit.isShowing());
        // The neutral button is Exit, and it finishes the menu.
        exit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
