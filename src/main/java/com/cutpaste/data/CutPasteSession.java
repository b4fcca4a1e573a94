package com.cutpaste.data;

import android.graphics.Bitmap;

/**
 * Named only by an EditorActivity.startTool branch that nothing reaches (and its result, request 1).
 */
public class CutPasteSession {

    private static Bitmap bitmap;

    public static void setBitmap(Bitmap bitmap) {
        CutPasteSession.bitmap = bitmap;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
