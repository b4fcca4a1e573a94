/*
 * Runs SuitEditorAdjActivity under Robolectric with native graphics on a small xhdpi screen, using
 * a two-colour snapshot handed over through EditorSession before each build. The tests cover
 * gestures on the photo and where each bottom-panel item leads. They also check fragments under
 * the tag "text", activities started for result with codes 5, 7 and 6, and the snapshot placed in
 * BitmapHolder. Saving is tested with permission granted, with a blocked folder and without
 * permission.
 */
package com.beldarex;

import static com.photosuit.testing.TestImages.drawnOffMainThread;
import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivik.StickersFragment;
import com.elrivik.TextFragment;
import com.menwedding.photosuit.R;
import com.photosuit.testing.EditorScreens;
import com.quanozo.BgEraserActivity;
import com.quanozo.BitmapHolder;
import com.velrenix.ads.AppUtils;
import com.velrenix.ads.CloudBackgroundFragment;
import com.velrenix.ads.ImageSaver;
import com.velrenix.womensaree.activity.ShareActivity;
import com.view.StickerView;
import com.welbeto.activity.FeatureCutActivity;
import com.zendebex.FaceCropPanel;
import com.zendebex.SuitBackgroundPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SuitEditorAdjActivityTest {

    /**
     * Both are recreated for each test by setUp.
     */
    private Bitmap snapshot;
    private SuitEditorAdjActivity activity;

    /** The snapshot as EditorActivity's save leaves it: left half red, right half blue. */
    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication()); // the menu does this at the start
        // 200 x 300, with columns 0 to 99 red and 100 to 199 blue.
        snapshot = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.RED);
        for (int y = 0; y < 300; y++) {
            for (int x = 100; x < 200; x++) {
                snapshot.setPixel(x, y, Color.BLUE);
            }
        }
        // Set before the activity is built, since the activity takes its photo from EditorSession
        // when it is created; the first test checks that it shows this very object.
        EditorSession.getInstance().setBitmap(snapshot);
        activity = Robolectric.buildActivity(SuitEditorAdjActivity.class).setup().get();
        // Runs the main looper's posted work, so layout and any deferred setup finish before a
        // test touches views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Feeds the gesture to the window, in window coordinates offset by the photo's place. */
    private void gesture(ImageView view, MotionEvent... events) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (MotionEvent e : events) {
            // offsetLocation changes the event itself. The events go to the decor view, which
            // routes them by window position, so view coordinates must be shifted first.
            e.offsetLocation(at[0], at[1]);
            activity.getWindow().getDecorView().dispatchTouchEvent(e);
        }
    }

    private Bitmap shown() {
        ImageView image = activity.findViewById(R.id.imageView);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** A drag moves the snapshot, two fingers scale and rotate it, ib_col_flipY mirrors it. */
    @Test
    public void snapshotDragsPinchesRotatesAndFlips() {
        ImageView image = activity.findViewById(R.id.imageView);
        assertSame(snapshot, shown());

        // A drag from (50, 50) to (80, 90) should shift the image by (30, 40).
        gesture(image, EditorScreens.event(MotionEvent.ACTION_DOWN, 50, 50), EditorScreens.event(MotionEvent.ACTION_MOVE, 80, 90),
                EditorScreens.event(MotionEvent.ACTION_UP, 80, 90));
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        assertEquals(30f, v[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, v[Matrix.MTRANS_Y], 0.01f);

        // fingers 100 px apart, level; then 200 px apart, one straight under the other
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Pointer index 1 is packed into the action bits to mark a second finger down. Pointers at
        // (200, 100) and (100, 100) are 100 apart at angle 0. Moving them to (200, 100) and (200,
        // 300) makes them 200 apart, with pointer 0 minus pointer 1 = (0, -200), an angle of -90
        // degrees.
        gesture(image, EditorScreens.event(MotionEvent.ACTION_DOWN, 200, 100), EditorScreens.event(second, 200, 100, 100, 100),
                EditorScreens.event(MotionEvent.ACTION_MOVE, 200, 100, 200, 300));
        float[] unit = {1, 0};
        // mapVectors leaves out translation, so only scale and turn are checked: (1, 0) scaled by
        // 2 and turned -90 degrees in y-down screen space becomes (0, -2).
        image.getImageMatrix().mapVectors(unit);
        assertEquals(0f, unit[0], 0.01f); // twice as large, turned a quarter back
        assertEquals(-2f, unit[1], 0.01f);

        // The checks read pixels of the shown bitmap, so the flip must change its content, not
        // just the view's matrix; red now sits on the right.
        activity.findViewById(R.id.ib_col_flipY).performClick();
        assertEquals(Color.BLUE, shown().getPixel(10, 10));
        assertEquals(Color.RED, shown().getPixel(190, 10));
    }

    /** Item index of the panel's own strip (its frame_top may hold an opened panel's strip). */
    private View item(ViewGroup panel, int index) {
        // Taking the second child of the panel's first child and searching only inside it keeps
        // the lookup from finding the strip of a panel opened inside frame_top.
        ViewGroup row = (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(1);
        return ((ViewGroup) row.findViewById(R.id.ln_pn_filter_con)).getChildAt(index);
    }

    private Object textFragment() {
        // Fragment transactions commit on the main looper, so it is run first; the tools share the
        // tag "text", and null means none is open.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("text");
    }

    /** Each item of the panel reaches its tool; back closes an open one. */
    @Test
    public void panelItemsReachTheirTools() {
        ViewGroup bottom = activity.findViewById(R.id.panel_bottommenu);
        FrameLayout frameTop = bottom.findViewById(R.id.frame_top);
        ShadowActivity shadow = shadowOf(activity);

        item(bottom, 0).performClick();
        // The newly opened panel is frame_top's last child.
        SuitBackgroundPanel background = (SuitBackgroundPanel) frameTop.getChildAt(frameTop.getChildCount() - 1);
        background.findViewById(R.id.staticIcon).performClick();
        assertTrue(textFragment() instanceof CloudBackgroundFragment);
        activity.onBackPressed();
        assertNull(textFragment());

        item(bottom, 1).performClick();
        FaceCropPanel crop = (FaceCropPanel) frameTop.getChildAt(frameTop.getChildCount() - 1);
        // Crop item 0 leads to FeatureCutActivity for request 5 and item 1 to SquareCropActivity
        // for request 7; the snapshot itself is placed in BitmapHolder for them.
        item(crop, 0).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(FeatureCutActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.requestCode);
        item(crop, 1).performClick();
        started = shadow.getNextStartedActivityForResult();
        assertEquals(SquareCropActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertSame(snapshot, BitmapHolder.getInstance().getBitmap());

        // Emptied so that the next check proves the eraser item puts the snapshot in again.
        BitmapHolder.getInstance().clear();
        item(bottom, 2).performClick();
        started = shadow.getNextStartedActivityForResult();
        assertEquals(BgEraserActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6, started.requestCode);
        assertSame(snapshot, BitmapHolder.getInstance().getBitmap());

        item(bottom, 3).performClick();
        assertTrue(textFragment() instanceof StickersFragment);
        // Back closes the stickers fragment before the text item is tried.
        activity.onBackPressed();

        item(bottom, 4).performClick();
        TextFragment text = (TextFragment) textFragment();
        // The fragment's view holds the text field first and the confirm control second.
        // Confirming closes the fragment, and the text is expected to show up in the sticker view.
        ViewGroup panel = (ViewGroup) text.getView();
        ((EditText) panel.getChildAt(0)).setText("Hello");
        panel.getChildAt(1).performClick();
        assertNull(textFragment());
        StickerView stickers = activity.findViewById(R.id.sticker_view_bear);
        assertTrue(com.photosuit.testing.TestImages.drawsSomething(stickers));
    }

    /** With storage permission the work area is saved and ShareActivity shows it and its path. */
    @Test
    public void saveWritesTheWorkAreaAndOpensShare() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo's width, used to pick points in its left half, its right half and just past
        // its right edge.
        int shownWidth = ((ImageView) activity.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth();
        // offUi[0] must still be false when checked after the save, meaning the work area was not
        // drawn off the main thread.
        boolean[] offUi = drawnOffMainThread(activity.findViewById(R.id.rel_ed_work_view));
        activity.findViewById(R.id.ib_col_save).performClick();
        final Intent[] next = new Intent[1];
        // The save completes later, so the test polls, with a limit of 5000, until a started
        // activity shows up.
        waitFor(5000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(activity.isFinishing());
        assertEquals(ShareActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue("drawn off the UI thread", !offUi[0]);

        String path = next[0].getStringExtra("IMG_PATH");
        File saved = new File(path);
        assertEquals(ImageSaver.getSaveFolder(activity), saved.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(path);
        View work = activity.findViewById(R.id.rel_ed_work_view);
        // The saved image has the work area's size, not the snapshot's.
        assertEquals(work.getWidth(), image.getWidth());
        assertEquals(work.getHeight(), image.getHeight());
        assertEquals(Color.RED, image.getPixel(shownWidth / 4, 5));
        assertEquals(Color.BLUE, image.getPixel(shownWidth * 3 / 4, 5));
        // Past the photo's right edge the saved image is fully transparent, so the empty part of
        // the work area is not filled.
        assertEquals(0, Color.alpha(image.getPixel(shownWidth + 10, 5)));

        // Starting ShareActivity with the same intent shows the path from IMG_PATH and loads the
        // image.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next[0]).setup().get();
        assertEquals(path, ((TextView) share.findViewById(R.id.savedpath_shareactivity)).getText().toString());
        assertTrue(((ImageView) share.findViewById(R.id.savedImageViewshareactivity)).getDrawable() != null);
    }

    /** Save when the image can't be written: a message, and the screen stays. */
    @Test
    public void failedSaveSaysSoAndStays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = ImageSaver.getSaveFolder(activity);
        // delete succeeds only on an empty folder, and a plain file then takes its name.
        // ImageSaver's exists check passes, but opening a file inside it throws, so saveBitmap
        // returns null.
        assertTrue(folder.delete() && folder.createNewFile()); // a file where the folder should be
        activity.findViewById(R.id.ib_col_save).performClick();
        // The failure is reported as a toast, which the test waits for.
        waitFor(5000, () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertTrue(!activity.isFinishing());
    }

    /** Save without permission: the save asks for it and writes and opens nothing. */
    @Test
    public void saveWithoutPermissionAsksAndSavesNothing() throws Exception {
        File folder = ImageSaver.getSaveFolder(activity);
        // Files already there are counted, so only a new file would change the number.
        int before = folder.list().length;
        activity.findViewById(R.id.ib_col_save).performClick();
        // Gives any background save time to run before checking that none happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
        // PermissionChecker's storage list starts with READ_EXTERNAL_STORAGE, the order this check
        // expects.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(before, folder.list().length);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // No start at all, a start without a component, or a start of another screen all pass;
        // only ShareActivity fails.
        assertTrue(next == null || next.getComponent() == null
                || !ShareActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
