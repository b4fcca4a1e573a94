package com.velrenix.womensaree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.menwedding.photosuit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WomenSareMenuTest {

    /** J1: MyApp starts and the launcher menu comes up with its four buttons and their words. */
    @Test
    public void menuStartsThroughMyAppWithItsFourButtons() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        WomenSareMenu menu = Robolectric.buildActivity(WomenSareMenu.class).setup().get();
        int[] buttons = {R.id.btnStart, R.id.btnFolder, R.id.btnRateUs, R.id.btnShareApp};
        String[] words = {"Start", "My Work", "Rate Us", "Share App"};
        for (int i = 0; i < buttons.length; i++) {
            RelativeLayout button = menu.findViewById(buttons[i]);
            assertEquals(words[i], ((TextView) button.getChildAt(0)).getText().toString());
        }
    }
}
