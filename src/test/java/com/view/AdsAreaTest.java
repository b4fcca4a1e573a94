/*
 * Checks the promotion areas of the menu and share screens against a list served by a local
 * HttpServer. Each test writes the JSON list into list and points AppConfig at the server's
 * /apps.json, either through a remote config file named by a system property or directly through
 * the setter. It then starts WomenSareMenu and reads the AdsArea grid. waitForTiles advances the
 * main looper until both tiles show the served 33x21 icon, and tap() checks the store link a tile
 * opens against link(). AppState.reset runs before and after each test so config set by one test
 * does not reach the next.
 */
package com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.menwedding.photosuit.R;
import com.photosuit.testing.AppState;
import com.photosuit.testing.TestImages;
import com.sun.net.httpserver.HttpServer;
import com.velrenix.ads.AppConfig;
import com.velrenix.womensaree.MyApp;
import com.velrenix.womensaree.WomenSareMenu;
import com.velrenix.womensaree.activity.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/** The promotion areas of the menu and the share screen, fed from a list served here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsAreaTest {

    /**
     * This app's own package. It is served in the list but must not get a tile.
     */
    private static final String SELF = "com.menwedding.photosuit";
    private HttpServer server;
    /**
     * volatile because the server's handler thread reads it while the test thread writes it.
     */
    private volatile String list;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        Bitmap icon = Bitmap.createBitmap(33, 21, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] iconBytes = png.toByteArray();
        // Port 0 asks for any free port; url() reads back the one bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path other than /apps.json gets the same PNG, so every icon URL yields the
            // 33x21 green image.
            boolean isList = exchange.getRequestURI().getPath().equals("/apps.json");
            byte[] body = isList ? list.getBytes("UTF-8") : iconBytes;
            exchange.getResponseHeaders().set("Content-Type", isList ? "application/json" : "image/png");
            // The exact body length is sent with the headers, and closing the body stream
            // completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        AppState.reset();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String app(String name, String pkg) {
        // Builds one entry with all four keys; the icon URL points back at this server.
        return "{\"name\":\"" + name + "\",\"package_name\":\"" + pkg
                + "\",\"redirect_url\":\"https://play.google.com/store/apps/details?id=" + pkg
                + "\",\"app_icon_url\":\"" + url("/icon/" + name + ".png") + "\"}";
    }

    private static boolean iconLoaded(View tile) {
        Drawable d = ((ImageView) tile.findViewById(R.id.image_view)).getDrawable();
        // A width of 33 tells the served icon apart from any other drawable the tile may show
        // first.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 33;
    }

    /** Waits until the grid shows two tiles with their served icons; returns their names. */
    private static HashSet<String> waitForTiles(final GridView grid) throws Exception {
        // Volley's image loader hands its answers on 100 ms later (on the app's clock)
        TestImages.waitFor(5000, () -> {
            // Each poll moves the app's clock 100 ms, so delayed deliveries run before the tile
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return grid.getChildCount() == 2 && iconLoaded(grid.getChildAt(0)) && iconLoaded(grid.getChildAt(1));
        });
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_view_prom)).getText().toString());
        }
        return names;
    }

    /** Taps the tile named name and returns the link the tap opened. */
    private static String tap(final Activity activity, GridView grid, String name) throws Exception {
        // Empties the recorded starts so the one read after the click belongs to the tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts (the menu's permission request) are not the tap's
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.text_view_prom)).getText().toString())) {
                // Clicks every tile whose label matches, passing the grid's own item id.
                grid.performItemClick(tile, i, grid.getItemIdAtPosition(i));
            }
        }
        // peek waits for a start without taking it off the list; the next line takes it.
        TestImages.waitFor(5000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /**
     * Worked example: link("pkg.beta", "form main activity") gives the store link for pkg.beta
     * with a referrer whose utm_source and utm_content are both "Photo Suit Editorform main
     * activity". The = and & inside the referrer are encoded as %3D and %26.
     */
    private static String link(String pkg, String source) {
        String s = "Photo Suit Editor" + source;
        return "https://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3D" + s
                + "%26utm_medium%3Dicon%26utm_content%3D" + s;
    }

    /** Waits until Volley has delivered the promotion list request. */
    private static void waitForListDelivered(final AtomicBoolean done) throws Exception {
        TestImages.waitFor(5000, done::get);
    }

    private static AtomicBoolean watchRequests() {
        final AtomicBoolean done = new AtomicBoolean();
        // The listener sets done when any request on the app's queue finishes; it must be added
        // before the menu starts.
        MyApp.getInstance().getRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) request -> done.set(true));
        return done;
    }

    /** Remote URL > menu area with the two other apps; taps open links with their source. */
    @Test
    public void menuAndShareAreasShowOtherAppsAndOpenTheirLinks() throws Exception {
        // Three apps including SELF, so the expected tiles are only Alpha and Beta.
        list = "{\"status\":true,\"applist\":[" + app("Alpha", "pkg.alpha") + "," + app("Self", SELF)
                + "," + app("Beta", "pkg.beta") + "]}";
        File remote = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote.properties");
        try (FileWriter out = new FileWriter(remote)) {
            // The config file maps the promotion-URL key to this server's list; the system
            // property then points the app at the file.
            out.write("apppromotionurl_menwedding=" + url("/apps.json") + "\n");
        }
        System.setProperty("photosuit.remoteconfig.file", remote.getAbsolutePath());
        // This first menu start loads the remote config; the wait holds until AppConfig has taken
        // the served URL.
        Robolectric.buildActivity(WomenSareMenu.class).setup();
        TestImages.waitFor(5000, () -> url("/apps.json").equals(AppConfig.getInstance().getAppPromotionUrl()));

        // The menu comes up again with the fetched URL in place.
        WomenSareMenu menu = Robolectric.buildActivity(WomenSareMenu.class).setup().visible().get();
        AdsArea area = menu.findViewById(R.id.menu_ads_area);
        GridView grid = area.findViewById(R.id.promotional_gridview);
        HashSet<String> expected = new HashSet<>();
        expected.add("Alpha");
        expected.add("Beta");
        assertEquals(expected, waitForTiles(grid));
        assertEquals(View.VISIBLE, area.getVisibility());
        // A tap in the menu carries the source "form main activity".
        assertEquals(link("pkg.beta", "form main activity"), tap(menu, grid, "Beta"));

        Intent share = new Intent(menu, ShareActivity.class).putExtra("IMG_PATH",
                TestImages.writeJpeg(new File(menu.getCacheDir(), "s.jpg"), 20, 20, Color.RED).getAbsolutePath());
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().visible().get();
        GridView shareGrid = shareActivity.findViewById(R.id.share_ads_area).findViewById(R.id.promotional_gridview);
        assertEquals(expected, waitForTiles(shareGrid));
        // A tap on the share screen carries the source "from_share_activity".
        assertEquals(link("pkg.alpha", "from_share_activity"), tap(shareActivity, shareGrid, "Alpha"));
    }

    /** "status":false leaves the area hidden. */
    @Test
    public void falseStatusKeepsTheAreaHidden() throws Exception {
        list = "{\"status\":false,\"applist\":[" + app("Alpha", "pkg.alpha") + "]}";
        AppConfig.getInstance().setAppPromotionUrl(url("/apps.json"));
        AtomicBoolean done = watchRequests();
        WomenSareMenu menu = Robolectric.buildActivity(WomenSareMenu.class).setup().visible().get();
        waitForListDelivered(done);
        AdsArea area = menu.findViewById(R.id.menu_ads_area);
        // With status false the area stays invisible and the grid never gets an adapter.
        assertEquals(View.INVISIBLE, area.getVisibility());
        assertNull(((GridView) area.findViewById(R.id.promotional_gridview)).getAdapter());
    }

    /** An app without one of its keys gives the "failed" message and no area. */
    @Test
    public void appWithoutAKeyFails() throws Exception {
        list = "{\"status\":true,\"applist\":[" + app("Alpha", "pkg.alpha")
                + ",{\"name\":\"NoLink\",\"package_name\":\"pkg.nolink\",\"app_icon_url\":\"x\"}]}";
        AppConfig.getInstance().setAppPromotionUrl(url("/apps.json"));
        AtomicBoolean done = watchRequests();
        WomenSareMenu menu = Robolectric.buildActivity(WomenSareMenu.class).setup().visible().get();
        waitForListDelivered(done);
        // The bad entry produces a "failed" toast, and the area is left invisible.
        assertTrue(ShadowToast.showedToast("failed"));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.menu_ads_area).getVisibility());
    }
}
