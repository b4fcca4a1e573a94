/*
 * Runs the path from the saved-images grid to the preview screen. It saves a green 60x40 image,
 * opens FolderActivity, waits for its single tile, taps it, and replays the intent the tap started
 * into PreviewActivity. It then checks that the image is shown and that the share buttons send the
 * saved file, reusing ShareActivityTest's click, install and toast checks.
 */
package com.velrenix.womensaree.activity;

import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.menwedding.photosuit.R;
import com.velrenix.ads.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewActivityTest {

    /** My work > a tile > PreviewActivity shows the image; its share targets work. */
    @Test
    public void savedImageFromMyWorkShowsAndShares() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // The returned path is later turned into the file Uri that the shares must carry.
        String path = ImageSaver.saveBitmap(bitmap, RuntimeEnvironment.getApplication(), null);

        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        GridView grid = folder.findViewById(R.id.gridview);
        // Waits until the grid lists exactly one entry, the image just saved.
        waitFor(5000, () -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // The tile starts the preview for a result; its intent is replayed to build
        // PreviewActivity.
        Intent in = shadowOf(folder).getNextStartedActivityForResult().intent;
        while (shadowOf(folder).getNextStartedActivity() != null) {
            // the same start, also listed among the plain ones
        }
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, in).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imgImage)).getDrawable()).getBitmap();
        // The centre pixel (30,20) of the shown bitmap is the saved green.
        assertEquals(Color.GREEN, shown.getPixel(30, 20));

        Intent chooser = ShareActivityTest.clickAndGetStarted(preview, R.id.allshare);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, startActivity fails for intents nothing resolves, as on a
        // device. Without an app installed, the button therefore shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(ShareActivityTest.clickAndGetStarted(preview, R.id.whatsappshare));
        assertEquals("Whatsapp have not been installed...Please install.", ShadowToast.getTextOfLatestToast());
        ShareActivityTest.install("com.instagram.android");
        Intent sent = ShareActivityTest.clickAndGetStarted(preview, R.id.instagram);
        // Once the app is installed, the send is addressed to its package and carries the saved
        // file.
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
