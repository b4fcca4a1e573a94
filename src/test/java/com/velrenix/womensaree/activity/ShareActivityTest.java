/*
 * Covers the screen shown after a save. setUp writes a green 60x40 image. open() launches a screen
 * with that path in the IMG_PATH extra, and clickAndGetStarted taps a view and pops the activity
 * start it caused, or null if there was none. install() registers a package with an activity that
 * accepts image sends in the shadow package manager, so targeted share intents resolve. The static
 * helpers are also used by PreviewActivityTest.
 */
package com.velrenix.womensaree.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.menwedding.photosuit.R;
import com.velrenix.ads.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareActivityTest {

    /**
     * Set fresh before each test; passed as IMG_PATH and compared with the shown text and the
     * stream Uris.
     */
    private String path;

    /** A saved image, as the adjust screen's save writes it. */
    @Before
    public void setUp() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        path = ImageSaver.saveBitmap(bitmap, RuntimeEnvironment.getApplication(), null);
    }

    /** ShareActivity as SuitEditorAdjActivity opens it after the save (a null path reads "null"). */
    static <T extends Activity> T open(Class<T> screen, String imagePath) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), screen);
        // With a null path the intent carries no IMG_PATH extra at all.
        if (imagePath != null) {
            in.putExtra("IMG_PATH", imagePath);
        }
        return Robolectric.buildActivity(screen, in).setup().get();
    }

    /** Puts an app on the device that takes image sends. */
    static void install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering the PackageInfo lets lookups of the package by name succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        // Adds a send activity to the package so an ACTION_SEND intent limited to pkg resolves to
        // it.
        ComponentName send = new ComponentName(pkg, pkg + ".SendActivity");
        pm.addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Android resolves implicit intents given to startActivity as if they carried
        // CATEGORY_DEFAULT, so the filter needs that category to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(send, filter);
    }

    static Intent clickAndGetStarted(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Pops the oldest unread start, so earlier unread starts must be drained first or they are
        // returned instead.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Share-all opens a chooser with the image; Feedback opens the email chooser. */
    @Test
    public void shareAllAndFeedbackOpenChoosers() {
        ShareActivity share = open(ShareActivity.class, path);
        // The screen prints the received path.
        assertEquals(path, ((TextView) share.findViewById(R.id.savedpath_shareactivity)).getText().toString());

        Intent chooser = clickAndGetStarted(share, R.id.allshare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps a send whose stream is the saved file's Uri.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        chooser = clickAndGetStarted(share, R.id.feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(share.getString(R.string.email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Facebook, WhatsApp, Instagram say so when missing, and get the image once installed. */
    @Test
    public void appTargetsSayMissingOrReceiveTheImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a device's startActivity
        ShareActivity share = open(ShareActivity.class, path);
        // With checking on and no target installed, each button starts nothing and shows its own
        // toast.
        assertNull(clickAndGetStarted(share, R.id.facebookshare));
        assertEquals("Facebook not installed", ShadowToast.getTextOfLatestToast());
        assertNull(clickAndGetStarted(share, R.id.whatsappshare));
        assertEquals("Whatsapp have not been installed...Please install.", ShadowToast.getTextOfLatestToast());
        assertNull(clickAndGetStarted(share, R.id.instagram));
        assertEquals("Instagram app not installed", ShadowToast.getTextOfLatestToast());

        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        int[] buttons = {R.id.facebookshare, R.id.whatsappshare, R.id.instagram};
        // The saved file's bytes are read once; each target's stream must read back exactly these.
        byte[] saved = Files.readAllBytes(new File(path).toPath());
        for (int i = 0; i < apps.length; i++) {
            // Apps are installed one at a time, each just before its button is clicked.
            install(apps[i]);
            Intent sent = clickAndGetStarted(share, buttons[i]);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            // The receiving app reads the stream through its ContentResolver.
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            // Opening the Uri through a ContentResolver reads it the way a receiving app would.
            try (InputStream in = share.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(saved, in.readAllBytes());
            }
        }
    }

    /** ShareActivity with no image path: nothing shown, and the shares say the image is missing. */
    @Test
    public void noImagePathSharesNothing() {
        ShareActivity share = open(ShareActivity.class, null);
        // No path leaves the text empty.
        assertEquals("", ((TextView) share.findViewById(R.id.savedpath_shareactivity)).getText().toString());
        assertNull(clickAndGetStarted(share, R.id.allshare));
        assertEquals("Unable to load Image", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        // Even with the app installed, a send with no image starts nothing.
        assertNull(clickAndGetStarted(share, R.id.whatsappshare));
        // Two toasts in total: one from share-all and one from the app button.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
