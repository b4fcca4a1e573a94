package com.elrivik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.view.StickerView;

/**
 * Shared state of the sticker layer of the editor on screen: the top view that the sticker views
 * live under (set by the editor that was made last), the container that asset stickers are added
 * to, and the sticker catalogue text already read.
 */
public class StickerLayer {

    public static RelativeLayout topView;
    public static ViewGroup container;
    public static String cachedStickers;

    /**
     * Drops the selection of every sticker view under topView; the stickers stay where they are.
     */
    public static void deselectAll() {
        if (topView != null) {
            deselect(topView);
        }
    }

    private static void deselect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).deselect();
            } else if (child instanceof ViewGroup) {
                deselect((ViewGroup) child);
            }
        }
    }
}
