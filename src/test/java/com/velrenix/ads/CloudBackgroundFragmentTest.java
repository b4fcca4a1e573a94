/*
 * Tests the cloud background catalogue, which opens from the editor's bottom item 1 and then its
 * panel icon. The CloudCatalogue rule writes the catalogue file and serves its images, and it can
 * make one download fail. One test counts the folder tabs, unlocks the fifth page, and checks that
 * a tapped thumbnail sets img_bg even after a failed first try. The other feeds truncated JSON and
 * checks the no-data view and the reset of the cached reading day.
 */
package com.velrenix.ads;

import static com.photosuit.testing.TestImages.near;
import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.menwedding.photosuit.R;
import com.photosuit.testing.CloudCatalogue;
import com.velrenix.womensaree.activity.EditorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The cloud backgrounds, from the Background panel's icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudBackgroundFragmentTest {

    @Rule
    public final CloudCatalogue cloud = new CloudCatalogue();
    private EditorActivity editor;

    private void openCatalogue() {
        // The order matters: the editor first, then the background bottom item, then the icon that
        // opens the catalogue.
        editor = CloudCatalogue.openEditor();
        CloudCatalogue.tapBottomItem(editor, 1);
        CloudCatalogue.tapPanelIcon(editor);
    }

    private TabLayout tabs() {
        return editor.findViewById(R.id.suitTab);
    }

    private int background() {
        Drawable d = editor.findViewById(R.id.img_bg).getBackground();
        // Pixel (5, 5) stands for the whole background. The helper returns 0 while no bitmap
        // background is set, so a wait just keeps failing instead of throwing.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
    }

    /** One tab a folder, the fifth page locked until a reward; a tap downloads and sets the background. */
    @Test
    public void catalogueTapSetsTheBackgroundBehindTheSuit() throws Exception {
        // Five folders give tabs 0 to 4, so tab 5 must not exist.
        cloud.write("bgs.json", "bgs", 5);
        openCatalogue();
        // tabs() is null until the catalogue fragment has inflated its layout.
        waitFor(5000, () -> tabs() != null && tabs().getTabAt(4) != null);
        assertNull(tabs().getTabAt(5));

        tabs().getTabAt(4).select();
        ViewGroup pager = editor.findViewById(R.id.suit_view_pager);
        View lock = null;
        // The pager keeps several page views alive. The loop keeps the last lock found visible,
        // and only the selected fifth page is expected to show one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View candidate = pager.getChildAt(i).findViewById(R.id.imageView_layout_suit);
            if (candidate.getVisibility() == View.VISIBLE) {
                lock = candidate;
            }
        }
        CloudCatalogue.unlockByReward(lock);

        tabs().getTabAt(0).select();
        // The first folder's grid is filled asynchronously, so the test waits for its two
        // thumbnails.
        waitFor(5000, () -> ((GridView) pager.getChildAt(0).findViewById(R.id.gridView_suitchild)).getChildCount() == 2);
        GridView grid = pager.getChildAt(0).findViewById(R.id.gridView_suitchild);
        // The first tap's download of item 2 in folder P1 fails. The tap on the next line must
        // still succeed, so a failure must not block a retry.
        cloud.failOnce("bgs/P1/2.jpg", () -> grid.performItemClick(grid.getChildAt(1), 1, 1));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // A tolerance of 12 per colour allows for JPEG compression of color(0, 1).
        waitFor(5000, () -> near(background(), CloudCatalogue.color(0, 1), 12));
        // Exactly one cached file shows the failed attempt stored nothing.
        assertTrue(new File(editor.getFilesDir(), "backgrounddb").list().length == 1);
    }

    /** Malformed JSON: the no-data text, and the cached day is reset so the next visit downloads again. */
    @Test
    public void malformedCatalogueResetsTheCachedDay() throws Exception {
        // The JSON stops right after "files":, so parsing must fail.
        cloud.writeList("bgs.json", "{\"total_page\":2,\"files\":");
        openCatalogue();
        waitFor(5000, () -> editor.findViewById(R.id.nodata) != null
                && editor.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        // The default of -1 would show the key is missing. The test expects 0, which makes the
        // next visit download again.
        assertEquals(0, editor.getSharedPreferences("womensrashhprefn", Context.MODE_PRIVATE)
                .getInt("cloudbgreadingdate", -1));
    }
}
