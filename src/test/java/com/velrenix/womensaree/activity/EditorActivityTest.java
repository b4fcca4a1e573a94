/*
 * Drives the editor screen under Robolectric with real pixel drawing. setUp starts the menu and
 * writes a known JPEG photo. open() launches EditorActivity on that photo's file Uri and waits
 * until both the photo layer (suit_bg) and the suit layer (suit_src) hold bitmaps. Each test then
 * works the editor through its views and shadows: it captures the crop request and feeds back the
 * cropper's result, sends touch events, taps bottom-strip tools, presses back, or saves. Outcomes
 * are read from drawables, image matrices, layout params, fragments and started intents.
 */
package com.velrenix.womensaree.activity;

import static com.photosuit.testing.TestImages.near;
import static com.photosuit.testing.TestImages.drawnOffMainThread;
import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldarex.EditorSession;
import com.beldarex.SuitEditorAdjActivity;
import com.menwedding.photosuit.R;
import com.photosuit.testing.EditorScreens;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velrenix.ads.AppUtils;
import com.velrenix.womensaree.WomenSareMenu;
import com.view.SuitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics make Bitmap pixels and Canvas drawing real, so pixel checks mean something. The
 * fixed 360x640 dp screen at xhdpi (2x, so 720x1280 px) keeps every size the editor derives from
 * the screen the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorActivityTest {

    /**
     * Started in setUp; it is the context for the editor intent and owns the cache directory the
     * photo is written to.
     */
    private WomenSareMenu menu;
    /**
     * Its file Uri is the editor intent's data and must reappear as the cropper intent's data; one
     * test deletes it to make the crop fail.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The menu starts the editor (and sets AppUtils' screen size).
        menu = Robolectric.buildActivity(WomenSareMenu.class).setup().get();
        // 200 x 400: a green frame (the part the cropper's frame leaves out), red left, blue right.
        Bitmap b = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        // Worked layout: the red block covers x 20..100 and y 40..360, and the blue block covers x
        // 100..180, each 80x320 px. That leaves a green border 20 px wide at the sides and 40 px
        // tall at the top and bottom.
        b.eraseColor(Color.GREEN);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(20, 40, 100, 360, p);
        p.setColor(Color.BLUE);
        c.drawRect(100, 40, 180, 360, p);
        photo = new File(menu.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 95 shifts colours slightly and blurs edges, so later colour checks
            // use near() with a tolerance of 40 rather than exact equality.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /**
     * visible() attaches and lays out the views so matrices and sizes are real. The wait is needed
     * because the layers do not hold their bitmaps as soon as setup returns.
     */
    private EditorActivity open() throws Exception {
        Intent intent = new Intent(menu, EditorActivity.class).setData(Uri.fromFile(photo));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().visible().get();
        waitFor(5000, () -> shown(editor, R.id.suit_bg) != null && shown(editor, R.id.suit_src) != null);
        return editor;
    }

    /**
     * Returns null while the ImageView has no drawable or a non-bitmap one, which makes it usable
     * as a wait condition. Callers compare the returned objects by identity to tell whether a
     * layer was replaced.
     */
    private static Bitmap shown(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Indexes assets/suits in the order AssetManager.list returns, so index 6 is the seventh
     * entry. Each call decodes a new bitmap, so callers compare with sameAs (pixel equality), not
     * identity.
     */
    private static Bitmap suit(Activity a, int index) throws Exception {
        return BitmapFactory.decodeStream(a.getAssets().open("suits/" + a.getAssets().list("suits")[index]));
    }

    /**
     * Takes the second child of the content root's first child as the button bar, casts every
     * child to Button, and fails with the searched text when no label matches.
     */
    private static View button(Activity a, String text) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (text.equals(((Button) bar.getChildAt(i)).getText().toString())) return bar.getChildAt(i);
        throw new AssertionError(text);
    }

    /** The bottom strip's buttons (looked up before a panel adds its own strip). */
    private static ViewGroup bottomStrip(Activity a) {
        // The search is scoped to panel_bottommenu because an opened panel carries its own list
        // under the same ln_pn_filter_con id.
        return a.findViewById(R.id.panel_bottommenu).findViewById(R.id.ln_pn_filter_con);
    }

    /** The photo shows at screen size, the cropper opens on it and its crop replaces it; suit 7 shows. */
    @Test
    public void opensPhotoCropsItAndShowsTheSeventhSuit() throws Exception {
        EditorActivity editor = open();
        Bitmap first = shown(editor, R.id.suit_bg);
        // The first photo is scaled to the screen height that the menu stored in AppUtils.
        assertEquals(AppUtils.screenHeight, first.getHeight());
        // A corner pixel still green shows the whole photo, border included, before any crop.
        assertTrue(near(first.getPixel(8, 8), Color.GREEN, 40));
        // The suit layer starts on asset index 6.
        assertTrue(suit(editor, 6).sameAs(shown(editor, R.id.suit_src)));

        // Opening the editor starts the cropper for a result; this pops that recorded start.
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // The cropper is built from the captured intent, so it loads the same photo file.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        button(cropper, "Crop").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // receiveResult matches the result to the request through crop.intent and delivers the
        // cropper's own result code and intent to the editor.
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Compares by identity, so it waits until the photo layer holds a different bitmap object.
        waitFor(5000, () -> shown(editor, R.id.suit_bg) != first);
        Bitmap cropped = shown(editor, R.id.suit_bg);
        // Red 20 px in from the top-left and blue 20 px in from the top-right show that the crop
        // cut the green border away.
        assertTrue(near(cropped.getPixel(20, 20), Color.RED, 40));
        assertTrue(near(cropped.getPixel(cropped.getWidth() - 20, 20), Color.BLUE, 40));
    }

    /** The crop's error paths: a cancelled crop and a failed one (the file is gone) leave the photo. */
    @Test
    public void cancelledOrFailedCropLeavesThePhoto() throws Exception {
        EditorActivity editor = open();
        Bitmap before = shown(editor, R.id.suit_bg);
        // The one captured request is reused for both cropper runs below.
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();

        CropImageActivity cancelled = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        button(cancelled, "Cancel").performClick();
        // The cancelled cropper's result code and intent are forwarded exactly as it set them.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());

        // With the file gone, the next cropper cannot load the image. It finishes at once with
        // code 204 and an error inside its result intent.
        assertTrue(photo.delete());
        CropImageActivity failed = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertEquals(204, shadowOf(failed).getResultCode());
        assertNotNull(CropImage.getActivityResult(shadowOf(failed).getResultIntent()).getError());
        shadowOf(editor).receiveResult(crop.intent, 204, shadowOf(failed).getResultIntent());

        // The pause and the idle let any photo swap set off by either result reach the main thread
        // before the identity check.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // assertSame requires the very same bitmap object, not merely equal pixels.
        assertSame(before, shown(editor, R.id.suit_bg));
    }

    /** Drag, two-finger scale and rotate, mirror (ib_col_flipX), suit height slider. */
    @Test
    public void photoMovesScalesRotatesFlipsAndTheSuitSlides() throws Exception {
        EditorActivity editor = open();
        SuitView suitView = editor.findViewById(R.id.suitView);
        ImageView photoView = editor.findViewById(R.id.suit_bg);
        // The nine matrix values; x0 and y0 record the photo's translation before the drag.
        float[] m = new float[9];
        photoView.getImageMatrix().getValues(m);
        float x0 = m[Matrix.MTRANS_X], y0 = m[Matrix.MTRANS_Y];

        // A one-finger drag from (100,100) to (150,130) is a delta of (50,30), and the translation
        // must move by exactly that, within 0.5 px.
        EditorScreens.touches(suitView, MotionEvent.ACTION_DOWN, 100, 100);
        EditorScreens.touches(suitView, MotionEvent.ACTION_MOVE, 150, 130);
        EditorScreens.touches(suitView, MotionEvent.ACTION_UP, 150, 130);
        photoView.getImageMatrix().getValues(m);
        assertEquals(x0 + 50, m[Matrix.MTRANS_X], 0.5f);
        assertEquals(y0 + 30, m[Matrix.MTRANS_Y], 0.5f);

        // Fingers 200 px apart along x, then 400 px apart along y: twice the size, turned 90 degrees.
        EditorScreens.touches(suitView, MotionEvent.ACTION_DOWN, 200, 200);
        // The second finger's pointer index (1) is packed into the action bits. The fingers start
        // at (200,200) and (400,200), a vector of (200,0).
        EditorScreens.touches(suitView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 200, 400, 200);
        // Moving the second finger to (200,600) gives a vector of (0,400). That is length 400 over
        // 200, a scale of 2, and the angle turns from 0 to 90 degrees. A 90-degree rotation at
        // scale 2 gives MSCALE_X = 2·cos90 = 0 and MSKEW_Y = 2·sin90 = 2.
        EditorScreens.touches(suitView, MotionEvent.ACTION_MOVE, 200, 200, 200, 600);
        photoView.getImageMatrix().getValues(m);
        assertEquals(2f, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01);
        assertEquals(0f, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, m[Matrix.MSKEW_Y], 0.01f);

        // The last assertion below shows suitBitmap is the bitmap on the photo layer, so the
        // mirror acts on the photo. Columns 5 and w-6 mirror each other, since 5 + (w-6) = w-1.
        Bitmap before = suitView.suitBitmap;
        int w = before.getWidth(), y = before.getHeight() / 2;
        int left = before.getPixel(5, y), right = before.getPixel(w - 6, y);
        editor.findViewById(R.id.ib_col_flipX).performClick();
        assertEquals(right, suitView.suitBitmap.getPixel(5, y));
        assertEquals(left, suitView.suitBitmap.getPixel(w - 6, y));
        // After the mirror, the photo layer shows the very bitmap the suit view now holds.
        assertSame(suitView.suitBitmap, shown(editor, R.id.suit_bg));

        // Reversed bar, max 100: it starts at the top with the suit at its top, and a drag down
        // gives a top margin of (100 - progress) / 2 * 10 dp.
        android.widget.SeekBar bar = editor.findViewById(R.id.suitHeight_SeekBar);
        RelativeLayout.LayoutParams suitParams = (RelativeLayout.LayoutParams) editor.findViewById(R.id.suit_src).getLayoutParams();
        assertEquals(100, bar.getMax());
        assertEquals(100, bar.getProgress());
        assertEquals(0, suitParams.topMargin);
        // A tap at a quarter of the bar's height, in its middle, moves the thumb. Because the bar
        // is reversed, this lands well above the middle of the range.
        EditorScreens.touches(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 0.25f);
        EditorScreens.touches(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 0.25f);
        int progress = bar.getProgress();
        // A range is checked rather than an exact value. The next line derives the margin from
        // whatever progress the tap produced.
        assertTrue(progress > 60 && progress < 90);
        // Worked example: progress 75 gives (100-75)/2 = 12 in integer division, then 12*10 = 120
        // dp, then 120*2.0 density = 240 px.
        assertEquals((int) ((100 - progress) / 2 * 10 * editor.getResources().getDisplayMetrics().density), suitParams.topMargin);
    }

    /** Local suits: the Suits item lists every file of assets/suits; a tap shows that suit. */
    @Test
    public void suitsItemListsEverySuitAndATapShowsIt() throws Exception {
        EditorActivity editor = open();
        // Child 0 of the bottom strip is the tool that opens the suit list.
        bottomStrip(editor).getChildAt(0).performClick();
        ViewGroup frameTop = editor.findViewById(R.id.panel_bottommenu).findViewById(R.id.frame_top);
        // The opened panel is frame_top's first child, and its own list reuses the
        // ln_pn_filter_con id, so the search starts from that panel.
        ViewGroup suits = frameTop.getChildAt(0).findViewById(R.id.ln_pn_filter_con);
        // One entry for each file in assets/suits.
        assertEquals(editor.getAssets().list("suits").length, suits.getChildCount());
        suits.getChildAt(2).performClick();
        Bitmap third = suit(editor, 2);
        // The suit layer does not change synchronously with the tap, so the check waits for asset
        // index 2 to appear there.
        waitFor(5000, () -> third.sameAs(shown(editor, R.id.suit_src)));
    }

    /** Back closes the open panel and shows the top bar; then the exit dialog, whose Yes finishes. */
    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() throws Exception {
        EditorActivity editor = open();
        // Child 5 opens the panel whose fragment is tagged "text"; idling lets the fragment
        // transaction commit.
        bottomStrip(editor).getChildAt(5).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("text"));
        // The top bar stays hidden while a panel is open.
        assertEquals(View.GONE, editor.findViewById(R.id.top_bar_ac).getVisibility());

        // The first back only closes the panel and brings the top bar back; the activity keeps
        // running.
        editor.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("text"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.top_bar_ac).getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // The second back, with no panel open, raises the exit dialog.
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // Yes is clicked through the neutral button slot, so that is the one pressed here.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    /** A tool tapped while the closed panel still slides out stays open after the slide. */
    @Test
    public void panelOpenedDuringSlideOutStays() throws Exception {
        EditorActivity editor = open();
        ViewGroup strip = bottomStrip(editor);
        // Opens tool 0 and lets its slide-in run for a second of main-looper time.
        strip.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Back starts the slide-out, and tool 1 is tapped before any idling, so the tap falls
        // during the animation.
        editor.onBackPressed();
        strip.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewGroup frameTop = editor.findViewById(R.id.panel_bottommenu).findViewById(R.id.frame_top);
        // Once the slide-out has ended, frame_top still holds tool 1's panel instead of being
        // cleared.
        assertTrue(frameTop.getChildAt(0) instanceof com.zendebex.SuitBackgroundPanel);
    }

    /** Save draws the suit view (photo under suit) and opens the adjust screen with it. */
    @Test
    public void saveOpensTheAdjustScreenWithASnapshot() throws Exception {
        EditorActivity editor = open();
        // Drops the cropper start, so the next start read is the one the save causes.
        shadowOf(editor).getNextStartedActivity(); // the cropper
        ViewGroup suitLayers = (ViewGroup) ((SuitView) editor.findViewById(R.id.suitView)).getView();
        // The helper returns a flag array that is read after the save; the assertion fails if the
        // layers were drawn off the main thread.
        boolean[] offUi = drawnOffMainThread(suitLayers);
        editor.findViewById(R.id.ib_col_save).performClick();
        final Intent[] started = new Intent[1];
        // The lambda stores each popped intent in the array and keeps polling until a start names
        // a component. Intents without a component, such as the permission request, are skipped.
        waitFor(5000, () -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null
                && started[0].getComponent() != null); // skips the permission request
        Intent next = started[0];
        assertEquals(SuitEditorAdjActivity.class.getName(), next.getComponent().getClassName());
        assertFalse("drawn off the UI thread", offUi[0]);

        // The session singleton carries the snapshot to the adjust screen.
        Bitmap snap = EditorSession.getInstance().getBitmap();
        View suitLayer = editor.findViewById(R.id.suit_src);
        // Drawing only the suit layer into a same-sized bitmap marks which snapshot pixels the
        // suit covers.
        Bitmap suitOnly = Bitmap.createBitmap(snap.getWidth(), snap.getHeight(), Bitmap.Config.ARGB_8888);
        suitLayer.draw(new Canvas(suitOnly));
        int suitPixels = 0, photoPixels = 0;
        // Samples every fourth pixel in each direction, about one pixel in sixteen.
        for (int y = 0; y < snap.getHeight(); y += 4) {
            for (int x = 0; x < snap.getWidth(); x += 4) {
                int s = suitOnly.getPixel(x, y), p = snap.getPixel(x, y);
                // Where the suit is opaque, the snapshot must match it within 2, so the suit lies
                // over the photo. Where the suit is fully clear and the snapshot shows red or
                // blue, the photo shows through. Partly transparent edges count for neither.
                if (Color.alpha(s) == 255) {
                    assertTrue(near(p, s, 2));
                    suitPixels++;
                } else if (Color.alpha(s) == 0 && (near(p, Color.RED, 40) || near(p, Color.BLUE, 40))) {
                    photoPixels++;
                }
            }
        }
        // Both counts above 100 show the snapshot holds both layers.
        assertTrue(suitPixels > 100 && photoPixels > 100);

        SuitEditorAdjActivity adjust = Robolectric.buildActivity(SuitEditorAdjActivity.class, next).setup().get();
        // The adjust screen must show the very snapshot object held by the session.
        assertSame(snap, shown(adjust, R.id.imageView));
    }
}
