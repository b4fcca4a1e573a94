/*
 * Tests SuitFragment, the suit catalogue opened from the editor's bottom item 0 and its panel
 * icon, against files and images served by the CloudCatalogue rule. The tests cover folder tabs
 * with thumbnails, downloads cached under suitdb, and a retry after a failed download. They also
 * cover use of the cache with the server stopped, and locked pages that a rewarded video opens.
 * Further cases are a saved tab index beyond a shorter list, restoration after the static folder
 * list is cleared, a missing catalogue, and a tap without a network. The controller is kept in a
 * field so one test can save state and destroy the activity.
 */
package com.velrenix.ads;

import static com.photosuit.testing.TestImages.near;
import static com.photosuit.testing.TestImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.menwedding.photosuit.R;
import com.photosuit.testing.CloudCatalogue;
import com.velrenix.womensaree.activity.EditorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SuitFragmentTest {

    @Rule
    public final CloudCatalogue cloud = new CloudCatalogue();
    private EditorActivity editor;
    private ActivityController<EditorActivity> controller;

    /** Editor > Suits item > its icon: SuitFragment, once the default suit is shown. */
    private void openCatalogue() throws Exception {
        // The controller is stored as well, because restoredPagesWaitForTheDownloadedList saves
        // its state and destroys it.
        editor = (controller = Robolectric.buildActivity(EditorActivity.class).setup()).get();
        // suitColor() returns 0 until the default suit's bitmap is set, and the catalogue is
        // opened only after that.
        waitFor(5000, () -> suitColor() != 0);
        CloudCatalogue.tapBottomItem(editor, 0);
        CloudCatalogue.tapPanelIcon(editor);
    }

    private int suitColor() {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.suit_src)).getDrawable();
        // The centre pixel identifies which suit is shown. A null drawable gives 0.
        return d == null ? 0 : d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    private TabLayout tabs() {
        return editor.findViewById(R.id.suitTab);
    }

    private GridView grid() {
        return editor.findViewById(R.id.gridView_suitchild);
    }

    private void tapSuit(int position) {
        // The position also serves as the item id.
        grid().performItemClick(grid().getChildAt(position), position, position);
    }

    /** One tab a folder with thumbnails; a tap downloads into suitdb and shows the suit. */
    @Test
    public void catalogueShowsFoldersAndATapShowsThatSuit() throws Exception {
        // Five folders give tabs 0 to 4, so tab 5 must be null.
        cloud.write("suits.json", "suits", 5);
        openCatalogue();
        waitFor(5000, () -> tabs().getTabAt(4) != null);
        assertNull(tabs().getTabAt(5));
        waitFor(5000, () -> {
            BitmapDrawable thumb = (BitmapDrawable) ((ImageView) grid().getChildAt(1)
                    .findViewById(R.id.imageview_suit_frag_row)).getDrawable();
            // Thumbnails load asynchronously. Item 1 of folder 0 must show color(0, 1) at pixel
            // (10, 10).
            return thumb != null && near(thumb.getBitmap().getPixel(10, 10), CloudCatalogue.color(0, 1), 12);
        });

        tapSuit(0);
        waitFor(5000, () -> near(suitColor(), CloudCatalogue.color(0, 0), 12));
        // Position 0 of folder P1 is cached as suitdb/P11.jpg. Position 1 is fetched from
        // suits/P1/2.jpg.
        assertTrue(new File(editor.getFilesDir(), "suitdb/P11.jpg").isFile());
        // A failed download leaves nothing cached: the next tap downloads again.
        cloud.failOnce("suits/P1/2.jpg", () -> tapSuit(1));
        // This second tap is the retry that must download what the failed tap did not.
        tapSuit(1);
        waitFor(5000, () -> near(suitColor(), CloudCatalogue.color(0, 1), 12));
        // A second tap on a downloaded suit needs no server.
        cloud.stopServer();
        // With the server stopped, only the cached P11.jpg can supply this suit.
        tapSuit(0);
        waitFor(5000, () -> near(suitColor(), CloudCatalogue.color(0, 0), 12));
    }

    /** Pages from the fifth on show the lock until a rewarded video; the unlock lasts. */
    @Test
    public void fifthPageStaysLockedUntilARewardedVideo() throws Exception {
        // Six folders give tabs 0 to 5, so the fifth page (index 4) and a sixth one exist.
        cloud.write("suits.json", "suits", 6);
        openCatalogue();
        waitFor(5000, () -> tabs().getTabAt(5) != null);
        tabs().getTabAt(3).select();
        // Pages before the fifth are never locked.
        assertEquals(View.GONE, lock().getVisibility());
        tabs().getTabAt(4).select();
        CloudCatalogue.unlockByReward(lock());
        tabs().getTabAt(5).select();
        // The reward unlocks only the page it was watched on, so the sixth page stays locked.
        assertEquals(View.VISIBLE, lock().getVisibility());
        tabs().getTabAt(4).select();
        // Returning to the fifth page shows the unlock was kept.
        assertEquals(View.GONE, lock().getVisibility());
    }

    private View lock() {
        return editor.findViewById(R.id.suit_view_pager).findViewById(R.id.imageView_layout_suit);
    }

    /** A tab saved from a longer list: each catalogue opens on its first tab. */
    @Test
    public void savedTabPastAShorterListOpensTheFirstTab() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, and this is the same preferences file the app reads.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("womensrashhprefn", 0);
        for (String list : new String[] {"suits", "bgs", "stickers"}) {
            // Each of the three catalogues gets only two folders, so a saved index of 5 lies past
            // all of them.
            cloud.write(list + ".json", list, 2);
        }
        prefs.edit().putInt("lastIndexSelected", 5).commit();
        openCatalogue();
        waitFor(5000, () -> tabs().getTabAt(1) != null);
        // A fresh editor is opened for each catalogue, so each opens from the saved index.
        editor = CloudCatalogue.openEditor();
        CloudCatalogue.tapBottomItem(editor, 1);
        CloudCatalogue.tapPanelIcon(editor);
        waitFor(5000, () -> tabs() != null && tabs().getTabAt(1) != null);
        editor = CloudCatalogue.openEditor();
        // Bottom item 4 opens the stickers catalogue directly, without a panel icon. Its tabs use
        // R.id.tabs.
        CloudCatalogue.tapBottomItem(editor, 4);
        waitFor(5000, () -> editor.findViewById(R.id.tabs) != null
                && ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(1) != null);
        // Opening all three catalogues must not overwrite the saved index.
        assertEquals(5, prefs.getInt("lastIndexSelected", 0));
    }

    /** Restored after the process was killed, on a day the list is downloaded again. */
    @Test
    public void restoredPagesWaitForTheDownloadedList() throws Exception {
        cloud.write("suits.json", "suits", 2);
        openCatalogue();
        waitFor(5000, () -> tabs().getTabAt(1) != null);
        Bundle saved = new Bundle();
        // The state is saved before the activity is torn down, as when the process is killed.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // The static folderNames list would survive in the test process, so it is cleared through
        // reflection to match a fresh process.
        Field folders = SuitFragment.class.getDeclaredField("folderNames");
        folders.setAccessible(true);
        ((List<?>) folders.get(null)).clear();
        // A reading day of 0 makes the restored fragment download the list again.
        editor.getSharedPreferences("womensrashhprefn", 0).edit().putInt("cloudsuitreadingdate", 0).commit();
        // The restored pages exist before the list arrives. The wait below passes only once the
        // last page's grid fills with both items.
        editor = Robolectric.buildActivity(EditorActivity.class).setup(saved).get();
        ViewGroup pager = editor.findViewById(R.id.suit_view_pager);
        waitFor(5000, () -> ((GridView) pager.getChildAt(pager.getChildCount() - 1)
                .findViewById(R.id.gridView_suitchild)).getChildCount() == 2);
    }

    /** No catalogue in storage: the no-data text. */
    @Test
    public void missingCatalogueShowsNoData() throws Exception {
        // No cloud.write is made, so there is no catalogue to read.
        openCatalogue();
        waitFor(5000, () -> editor.findViewById(R.id.nodata) != null
                && editor.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        TextView noData = editor.findViewById(R.id.nodata);
        assertEquals("No data available", noData.getText().toString());
        assertNull(tabs().getTabAt(0));
    }

    /** No network: a tap on a suit not yet downloaded asks to connect. */
    @Test
    public void tapWithoutNetworkAsksToConnect() throws Exception {
        cloud.write("suits.json", "suits", 2);
        openCatalogue();
        waitFor(5000, () -> grid() != null && grid().getChildCount() == 2);
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapSuit(0);
        assertEquals("please connect to internet!!!", ShadowToast.getTextOfLatestToast());
        // list() returns null for a missing directory, so suitdb must exist yet hold no file.
        assertTrue(new File(editor.getFilesDir(), "suitdb").list().length == 0);
    }
}
