/*
 * Checks the Text item on both the main editor and the adjust screen: tap it, type Hello, press
 * Done. The cropped pixels of the screen's sticker view must equal those of a fresh, same-sized
 * sticker view holding a Hello TextSticker, and differ from one holding Hullo.
 */
package com.elrivik;

import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.menwedding.photosuit.R;
import com.photosuit.testing.EditorScreens;
import com.sticker.TextSticker;
import com.velrenix.ads.AppUtils;
import com.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Text item of either editor, a typed text, Done: a text sticker with that text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test so AppUtils is initialised with the Robolectric application before
        // either editor opens.
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    /** The view's drawn pixels, cut to their bounds (the sticker's place depends on the view's size when added). */
    private static Bitmap render(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        // The bounds start inverted so the first non-zero pixel sets them; opaque pixels over x 10
        // to 29 and y 5 to 14 give a 20x10 crop. If nothing is drawn, the width stays negative and
        // createBitmap throws.
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /** Taps the bottom item, types the text, Done; the panel closes and the text shows. */
    private void typeText(AppCompatActivity editor, int textItem, int topBar) throws Exception {
        ViewGroup items = editor.findViewById(R.id.panel_bottommenu).findViewById(R.id.ln_pn_filter_con);
        // textItem is the item's index in the bottom menu, which differs between the two screens
        // (5 and 4).
        items.getChildAt(textItem).performClick();
        // Waits until the fragment tagged text exists and has its view, whose first child is the
        // text field and second the Done button.
        waitFor(1000, () -> editor.getSupportFragmentManager().findFragmentByTag("text") != null && editor.getSupportFragmentManager().findFragmentByTag("text").getView() != null);
        LinearLayout panel = (LinearLayout) editor.getSupportFragmentManager().findFragmentByTag("text").getView();
        ((EditText) panel.getChildAt(0)).setText("Hello");
        panel.getChildAt(1).performClick();
        // Done must remove the text fragment, after which the screen's top bar is visible again.
        waitFor(1000, () -> editor.getSupportFragmentManager().findFragmentByTag("text") == null);
        assertEquals(View.VISIBLE, editor.findViewById(topBar).getVisibility());

        // the same text sticker added to a sticker view of the same size draws the same pixels
        StickerView shown = editor.findViewById(R.id.sticker_view_bear);
        Bitmap pixels = render(shown);
        assertTrue(pixels.sameAs(textSticker(shown, "Hello")));
        // The Hullo check shows the comparison depends on the text itself, not merely on a sticker
        // being present.
        assertFalse(pixels.sameAs(textSticker(shown, "Hullo")));
    }

    private static Bitmap textSticker(StickerView like, String text) {
        StickerView view = new StickerView(like.getContext());
        // Laying the fresh view out at the shown view's size makes the sticker land in the same
        // place.
        view.layout(0, 0, like.getWidth(), like.getHeight());
        view.addSticker(new TextSticker(like.getContext()).setText(text));
        return render(view);
    }

    @Test
    public void editorTextItemAddsTypedTextAsSticker() throws Exception {
        typeText(EditorScreens.openEditor(null), 5, R.id.top_bar_ac);
    }

    @Test
    public void adjustScreenTextItemAddsTypedTextAsSticker() throws Exception {
        // The adjust screen gets a blank 300x400 bitmap, has its Text item at index 4 and uses a
        // different top bar.
        typeText(EditorScreens.openAdjust(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)), 4,
                R.id.top_bar_editor);
    }
}
