/*
 * Runs the sticker catalogue end to end against the CloudCatalogue rule. The stickers panel must
 * show three tabs and three indicator dots, and the third page's lock view is unlocked. A sticker
 * tap that first meets one failed download must still draw the sticker and leave one stored file.
 */
package com.elrivik;

import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;

import com.menwedding.photosuit.R;
import com.photosuit.testing.CloudCatalogue;
import com.photosuit.testing.TestImages;
import com.velrenix.womensaree.activity.EditorActivity;
import com.view.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;

/** The Stickers item's cloud catalogue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickersFragmentTest {

    @Rule
    public final CloudCatalogue cloud = new CloudCatalogue();

    /** The colours on the indicator's middle row, one run a dot. */
    private static int dotRuns(View indicator, HashSet<Integer> colours) {
        Bitmap b = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(b));
        // Because last starts at 0, a dot touching x = 0 still counts. A run is each stretch of
        // non-zero pixels, and only its first pixel's colour is kept: a row 0 A A 0 B gives 2 runs
        // and colours {A, B}.
        int runs = 0, last = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            int c = b.getPixel(x, b.getHeight() / 2);
            if (c != 0 && last == 0) {
                runs++;
                colours.add(c);
            }
            last = c;
        }
        return runs;
    }

    /** Tabs and one dot a page, the third page locked; a tap downloads and adds the sticker. */
    @Test
    public void catalogueShowsDotsLocksTheThirdPageAndATapAddsTheSticker() throws Exception {
        // The count of three matches the three tabs and three dots asserted below.
        cloud.write("stickers.json", "stickers", 3);
        EditorActivity editor = CloudCatalogue.openEditor();
        CloudCatalogue.tapBottomItem(editor, 4);
        // Waits until the tab layout exists and holds a tab at index 2; index 3 must then be
        // absent, so there are exactly three tabs.
        waitFor(5000, () -> editor.findViewById(R.id.tabs) != null
                && ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(2) != null);
        TabLayout tabs = editor.findViewById(R.id.tabs);
        assertNull(tabs.getTabAt(3));
        View indicator = editor.findViewById(R.id.sticker_page_indicator);
        HashSet<Integer> colours = new HashSet<>();
        assertEquals(3, dotRuns(indicator, colours));
        assertEquals(2, colours.size()); // the current page's dot is marked

        tabs.getTabAt(2).select();
        View page = editor.findViewById(R.id.sticker_view_pager);
        View lock = null;
        // Of the pager's children, the last one whose lock view is visible is taken; lock stays
        // null if none shows it.
        for (int i = 0; i < ((android.view.ViewGroup) page).getChildCount(); i++) {
            View candidate = ((android.view.ViewGroup) page).getChildAt(i).findViewById(R.id.imageView_layout_sticker);
            if (candidate.getVisibility() == View.VISIBLE) {
                lock = candidate;
            }
        }
        CloudCatalogue.unlockByReward(lock);

        tabs.getTabAt(0).select();
        GridView grid = ((android.view.ViewGroup) page).getChildAt(0).findViewById(R.id.gridView_stickerviewadapter);
        waitFor(5000, () -> grid.getChildCount() == 2);
        // The first tap runs inside failOnce for the first sticker's file; the plain repeat below
        // is the tap expected to add the sticker.
        cloud.failOnce("stickers/P1/1.jpg", () -> grid.performItemClick(grid.getChildAt(0), 0, 0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        StickerView stickers = editor.findViewById(R.id.sticker_view_bear);
        waitFor(5000, () -> TestImages.drawsSomething(stickers));
        // Expects exactly one stored entry after two taps; File.list returns null if the folder is
        // missing, which fails here with an exception.
        assertEquals(1, new File(editor.getFilesDir(), "stickers").list().length);
    }
}
