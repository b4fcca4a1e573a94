/*
 * Drives a full round trip through the EditorScreens helpers. It builds a 400 x 400 image, opens
 * the adjust screen with it and starts the square crop from the bottom panel. It then drags the
 * crop frame's corners with touches and checks the picture the adjust screen shows once the crop's
 * result is delivered.
 */
package com.beldarex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.menwedding.photosuit.R;
import com.photosuit.testing.EditorScreens;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The adjust screen's Crop > Square (request 7) returns the frame's part of the image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SquareCropActivityTest {

    @Test
    public void squareCropReturnsTheFramesPart() {
        // 400 x 400: red top-left quarter, blue elsewhere.
        Bitmap snapshot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.BLUE);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                snapshot.setPixel(x, y, Color.RED);
            }
        }
        SuitEditorAdjActivity adjust = EditorScreens.openAdjust(snapshot);
        // Bottom item 1, then item 1 of the panel it opens.
        EditorScreens.clickBottomThenPanel(adjust, 1, 1);
        ShadowActivity.IntentForResult started = EditorScreens.started(adjust, 7);
        SquareCropActivity crop = Robolectric.buildActivity(SquareCropActivity.class, started.intent).setup().get();

        // The frame starts a tenth in from each side (40..360); drag its top-left corner past the
        // image's corner and its bottom-right corner to the image's centre.
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // Maps image pixels to view pixels as a centred fit; e.g. a 720 x 900 view gives scale
        // 1.8, left 0 and top 90.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 400f);
        float left = (view.getWidth() - 400 * scale) / 2f, top = (view.getHeight() - 400 * scale) / 2f;
        // Ends 30 px outside the image's corner; the test expects the frame to stop at the image
        // edge, at pixel (0, 0).
        EditorScreens.drag(view, left + 40 * scale, top + 40 * scale, left - 30, top - 30);
        // This is image pixel (200, 200), so the frame covers exactly the red 200 x 200 quarter.
        EditorScreens.drag(view, left + 360 * scale, top + 360 * scale, left + 200 * scale, top + 200 * scale);
        crop.findViewById(R.id.done_filter_activity).performClick();
        assertTrue(crop.isFinishing());
        // Passes the finished crop's result to the adjust screen for the request it started.
        EditorScreens.returnResult(adjust, started, crop);

        Bitmap shown = ((BitmapDrawable) ((ImageView) adjust.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // A 200 x 200 result that is red at two opposite corners shows that the frame matched the
        // red quarter.
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(0, 0));
        assertEquals(Color.RED, shown.getPixel(199, 199));
    }
}
