package com.photosuit.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.menwedding.photosuit.R;
import com.sun.net.httpserver.HttpServer;
import com.velrenix.ads.AppConfig;
import com.velrenix.womensaree.WomenSareMenu;
import com.velrenix.womensaree.activity.EditorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

/**
 * A cloud catalogue for the catalogue screens: a storage folder (the Storage stand-in's bucket), a
 * web folder served on 127.0.0.1, and the remote values fetched by the menu from a config file.
 * Page p (0-based) holds two JPEGs, 1.jpg and 2.jpg, coloured {@link #color}(p, i). A test's rule:
 * set up before each test and taken down after it.
 */
public final class CloudCatalogue extends ExternalResource {

    public File storage;
    public File web;
    public String url;
    private HttpServer server;

    /** Before each test: the folders, the server, and the remote values fetched by the menu. */
    @Override
    protected void before() throws Exception {
        // Clears whatever an earlier test in the same sandbox left before any value is set here.
        AppState.reset();
        // A fresh folder under the app's cache dir per test; web is not made here, because
        // writeJpeg makes its folders as needed.
        File root = Files.createTempDirectory(RuntimeEnvironment.getApplication().getCacheDir().toPath(), "cloud").toFile();
        storage = new File(root, "storage");
        web = new File(root, "web");
        storage.mkdirs();
        // Port 0 lets the system choose a free port; url reads it back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request path maps straight under web; a path with no file gets a 404.
            File file = new File(web, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // Length -1 tells HttpServer there is no body; 0 would mean a chunked body of any
            // length.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Set before fetchRemoteConfig builds the menu.
        System.setProperty("photosuit.storage.dir", storage.getPath());
        fetchRemoteConfig();
    }

    /**
     * Red is 30 + 40·page, green 60 for item 0 else 200, blue 120: page 1 item 1 is rgb(70, 200,
     * 120). Red stays within 255 for pages 0..5.
     */
    public static int color(int page, int item) {
        return Color.rgb(30 + 40 * page, item == 0 ? 60 : 200, 120);
    }

    /** Page names P1..Pn: the list file in storage and the images under web/folder. */
    public void write(String listName, String folder, int pages) throws Exception {
        JSONObject files = new JSONObject();
        JSONObject details = new JSONObject();
        for (int p = 0; p < pages; p++) {
            // Keys "1".."n" name pages "P1".."Pn"; each page lists 1.jpg and 2.jpg, written 60x80.
            files.put("" + (p + 1), "P" + (p + 1));
            details.put("P" + (p + 1), new JSONArray().put("1.jpg").put("2.jpg"));
            for (int i = 0; i < 2; i++) {
                TestImages.writeJpeg(new File(web, folder + "/P" + (p + 1) + "/" + (i + 1) + ".jpg"), 60, 80, color(p, i));
            }
        }
        JSONObject list = new JSONObject().put("status", true).put("total_page", pages)
                .put("files", files).put("details", details);
        // Two-space indent; writeList replaces any earlier file of that name.
        writeList(listName, list.toString(2));
    }

    public void writeList(String listName, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(storage, listName))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** The menu fetches the remote values (base URLs under url, list names) into AppConfig. */
    private void fetchRemoteConfig() throws Exception {
        Properties values = new Properties();
        values.setProperty("suit_remote_base_path", url + "suits");
        values.setProperty("suit_file_name_menwedding", "suits.json");
        values.setProperty("bg_remote_base_path", url + "bgs");
        values.setProperty("bg_filepath", "bgs.json");
        values.setProperty("stickers_remote_path", url + "stickers");
        values.setProperty("stickers_file_path", "stickers.json");
        // In the temp root, outside the storage folder.
        File file = new File(storage.getParentFile(), "remote.properties");
        try (FileOutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        }
        System.setProperty("photosuit.remoteconfig.file", file.getPath());
        // Building the menu starts the fetch; the wait keys on the stickers list name alone, for
        // up to 5 s.
        Robolectric.buildActivity(WomenSareMenu.class).setup();
        TestImages.waitFor(5000, () -> AppConfig.getInstance().getStickersFilePath().equals("stickers.json"));
    }

    /** Runs the tap while web/path is away, so its download fails, then puts the file back. */
    public void failOnce(String path, Runnable tap) throws Exception {
        // Only one file can be away at a time, since every call uses web/away. A missing path
        // moves nothing, so the tap still sees a 404.
        File file = new File(web, path), away = new File(web, "away");
        file.renameTo(away);
        tap.run();
        // One idle of the main looper, then 500 ms for the failing download before the file comes
        // back.
        TestImages.waitFor(1000, () -> true);
        Thread.sleep(500);
        away.renameTo(file);
    }

    public void stopServer() {
        server.stop(0);
    }

    @Override
    protected void after() {
        server.stop(0);
        System.clearProperty("photosuit.storage.dir");
        // after() can't throw checked exceptions, hence the wrap.
        try {
            AppState.reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static EditorActivity openEditor() {
        return Robolectric.buildActivity(EditorActivity.class).setup().get();
    }

    /** Taps the editor's bottom item (0 Suits, 1 Background, 4 Stickers). */
    public static void tapBottomItem(EditorActivity editor, int index) {
        // Children of ln_pn_filter_con, in order.
        ViewGroup items = editor.findViewById(R.id.panel_bottommenu).findViewById(R.id.ln_pn_filter_con);
        items.getChildAt(index).performClick();
    }

    /** Taps the icon of the panel the bottom item opened. */
    public static void tapPanelIcon(EditorActivity editor) {
        ViewGroup frameTop = editor.findViewById(R.id.panel_bottommenu).findViewById(R.id.frame_top);
        // Child 0 of frame_top is the panel the last bottom tap opened.
        frameTop.getChildAt(0).findViewById(R.id.staticIcon).performClick();
    }

    /**
     * A tap on the lock offers the video; accepted with no reward the page stays locked; the test's
     * own reward unlocks it.
     */
    public static void unlockByReward(View lock) throws Exception {
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Accepting starts the video; with no reward yet, the lock must still show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestImages.waitFor(1000, () -> true);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Only this reward hides the lock; the wait fails if it still shows after 1 s.
        RewardedVideoAd.testReward();
        TestImages.waitFor(1000, () -> lock.getVisibility() == View.GONE);
    }
}
