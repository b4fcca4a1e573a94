package com.velrenix.womensaree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: Robolectric plays the Android host, creates MyApp and the launcher activity
 * WomenSareMenu at a phone-sized screen, and writes a picture of the screen to a PNG file.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityController<WomenSareMenu> controller =
                Robolectric.buildActivity(WomenSareMenu.class).setup().visible();
        // Three seconds of main-looper time let posted start-up work run before the picture.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        View root = controller.get().getWindow().getDecorView();
        // The qualifiers give a 720 by 1280 pixel screen: 360 by 640 dp at xhdpi's density of 2.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The start.out system property overrides the path; the relative default resolves against
        // the working directory.
        File out = new File(System.getProperty("start.out", "target/start-screen.png")).getAbsoluteFile();
        // Creates target or any other parent directory; an existing one is left as it is.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Start screen written to " + out);
    }
}
