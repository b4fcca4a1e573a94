package com.photosuit.testing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beldarex.EditorSession;
import com.beldarex.SuitEditorAdjActivity;
import com.menwedding.photosuit.R;
import com.velrenix.womensaree.activity.EditorActivity;
import com.view.SuitView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Opens the editors as the program does and walks their panels and started tools. */
public final class EditorScreens {

    private EditorScreens() {
    }

    /** EditorActivity started on the photo file (as the menu does); waits until the photo shows. */
    public static EditorActivity openEditor(File photo) throws Exception {
        // A null photo gives an intent with no data, and no wait for a photo.
        Intent intent = new Intent().setData(photo == null ? null : Uri.fromFile(photo));
        final EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        if (photo != null) {
            TestImages.waitFor(5000, () -> suitView(editor).suitBitmap != null);
        }
        return editor;
    }

    public static SuitView suitView(Activity editor) {
        return (SuitView) editor.findViewById(R.id.suitView);
    }

    /** SuitEditorAdjActivity with the snapshot handed over as EditorActivity's save does. */
    public static SuitEditorAdjActivity openAdjust(Bitmap snapshot) {
        // Set before the activity is built, the way the editor's save hands it over.
        EditorSession.getInstance().setBitmap(snapshot);
        return Robolectric.buildActivity(SuitEditorAdjActivity.class).setup().get();
    }

    /** Clicks item index of the bottom menu, then item sub of the panel that item opened. */
    public static void clickBottomThenPanel(Activity editor, int index, int sub) {
        ViewGroup bottom = (ViewGroup) editor.findViewById(R.id.panel_bottommenu);
        ((LinearLayout) bottom.findViewById(R.id.ln_pn_filter_con)).getChildAt(index).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) bottom.findViewById(R.id.frame_top)).getChildAt(0);
        ((LinearLayout) panel.findViewById(R.id.ln_pn_filter_con)).getChildAt(sub).performClick();
    }

    /** The activity the editor started for requestCode (earlier ones, e.g. the cropper, skipped). */
    public static ShadowActivity.IntentForResult started(Activity editor, int requestCode) {
        // Drains the started intents in order; those with other request codes are dropped and
        // can't be read later.
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult next;
        while ((next = shadow.getNextStartedActivityForResult()) != null) {
            if (next.requestCode == requestCode) {
                return next;
            }
        }
        // Reached only when nothing matched; next is null here, so this always fails.
        assertNotNull("nothing started for request " + requestCode, next);
        return null;
    }

    /** Hands the finished tool's result back to the editor that started it. */
    public static void returnResult(Activity editor, ShadowActivity.IntentForResult started, Activity tool) {
        // Passes on the tool's own result code and data, not fixed values.
        shadowOf(editor).receiveResult(started.intent, shadowOf(tool).getResultCode(),
                shadowOf(tool).getResultIntent());
    }

    /** One touch event (single pointer) sent to the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // metaState 0; the down time and the event time are the same instant.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One touch event with a pointer per (x, y) pair (pointer ids 0, 1, ...) sent to the view. */
    public static void touches(View view, int action, float... xy) {
        MotionEvent event = event(action, xy);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch-screen event with a pointer per (x, y) pair (pointer ids 0, 1, ...). */
    public static MotionEvent event(int action, float... xy) {
        // An odd count drops the last value: 5 floats give 2 pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // xPrecision and yPrecision 1, device 0, edge flags 0, touch-screen source, flags 0.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** A finger drag from (x0,y0) to (x1,y1) in steps. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten moves, the tenth exactly on (x1,y1): x 0 to 100 goes 10, 20, ... 100.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Two fingers on a horizontal line through (cx,cy), from half-gap d0 apart to d1. */
    public static void pinch(View view, float cx, float cy, float d0, float d1) {
        // The first finger starts at the left end; e.g. cx 200, d0 50, d1 100 moves the fingers
        // from 150/250 to 100/300.
        touch(view, MotionEvent.ACTION_DOWN, cx - d0, cy);
        // Pointer index 1 in the action bits marks the second finger as the one going down.
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d0);
        for (int i = 1; i <= 10; i++) {
            twoFingers(view, MotionEvent.ACTION_MOVE, cx, cy, d0 + (d1 - d0) * i / 10f);
        }
        // The second finger lifts while both are still in the event; the last UP carries the first
        // finger alone.
        twoFingers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d1);
        touch(view, MotionEvent.ACTION_UP, cx - d1, cy);
    }

    private static void twoFingers(View view, int action, float cx, float cy, float d) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - d : cx + d;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Source and device are left 0 here, unlike event(), and pressure and size are set to 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
