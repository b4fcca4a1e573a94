/*
 * Acts as the tool strip for the suit adjustment screen. It is built like BottomPanel but has five
 * items and no suit view. Background and crop open as sub-panels inside frame_top, while erase,
 * stickers and text are handed to SuitEditorAdjActivity. One sub-panel is tracked in currentPanel:
 * a new selection removes it immediately, whereas closePanel slides it out and detaches it when
 * the animation finishes.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.beldarex.SuitEditorAdjActivity;
import com.quanozo.EraserActivity;
import com.menwedding.photosuit.R;

import java.util.ArrayList;
import java.util.List;

public class SuitEditAdjBottomPanel extends ScrollListPanel<Integer[]> {

    private int[] iconNames;
    private int[] iconImages;
    private FrameLayout frameTop;
    private AnimatedPanel currentPanel;
    private Activity activity = null;

    public SuitEditAdjBottomPanel(Context context) {
        super(context);
        initIcons(context);
    }

    public SuitEditAdjBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcons(context);
    }

    private void initIcons(Context context) {
        // The label and icon arrays must keep the same length and order, because item i pairs
        // iconImages[i] with iconNames[i] and onItemSelected maps index i to a tool.
        iconNames = new int[]{R.string.background, R.string.crop_text, R.string.text_erase, R.string.stickers_text, R.string.text_text};
        iconImages = new int[]{R.mipmap.ic_bg, R.mipmap.ic_crop, R.mipmap.ic_erase, R.mipmap.ic_sticker, R.mipmap.ic_text};

        if (context instanceof Activity) {
            setupItems((Activity) context);
        }
    }

    private void setupItems(Activity activity){
        this.activity = activity;

        List<Integer[]> items = new ArrayList<>();
        for (int i = 0; i<iconNames.length; i++){
            Integer[] item = new Integer[]{iconImages[i], iconNames[i]};
            items.add(item);
        }
        super.populateItems(activity, items);
        frameTop = (FrameLayout) findViewById(R.id.frame_top);
    }

    @Override
    public boolean closePanel() {

        // No visibility listener is notified here. The method returns false when no panel was
        // open.
        if (currentPanel != null) {
            if (frameTop != null) {
                final AnimatedPanel closing = currentPanel;
                currentPanel.slideOut(new AnimatedPanel.SlideOutCallback() {
                    @Override
                    public void onSlideOutEnd() {
                        frameTop.removeView(closing);
                        // currentPanel is cleared only if no other panel replaced it while the
                        // animation was running.
                        if (currentPanel == closing) currentPanel = null;
                    }
                });
            }
            clearSelection();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(int index) {
        Activity activity = null;
        if (getContext() instanceof Activity){
            activity = (Activity)getContext();
        }

        if (currentPanel != null) {
            if (frameTop != null){
                frameTop.removeView(currentPanel);
            }
            currentPanel = null;
        }
        if (frameTop == null){
            frameTop = (FrameLayout) findViewById(R.id.frame_top);
        }
        switch (index){
            case 0:
                // Both sub-panels receive null in the place where BottomPanel passes its SuitView.
                currentPanel = new SuitBackgroundPanel(activity, null);
                frameTop.addView(currentPanel);
                break;
            case 1:
                currentPanel = new FaceCropPanel(activity, null);
                frameTop.addView(currentPanel);
                break;
            // Erase launches EraserActivity through openTool. This case and the next two return
            // without creating a sub-panel, and all three cast the context to
            // SuitEditorAdjActivity.
            case 2:
                ((SuitEditorAdjActivity) activity).openTool(EraserActivity.class);
                return;
            case 3:
                ((SuitEditorAdjActivity) activity).showStickerPanel();
                return;
            case 4:
                ((SuitEditorAdjActivity) activity).showTextPanel();
                return;
        }
        if (currentPanel != null) {
            currentPanel.setVisibility(View.GONE);
            currentPanel.slideIn();
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
