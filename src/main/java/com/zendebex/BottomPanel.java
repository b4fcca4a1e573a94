/*
 * Acts as the editor's horizontal tool strip. It turns parallel arrays of icon and label resources
 * into Integer[] items for ScrollListPanel. On selection it either slides a sub-panel into the
 * frame_top container or asks EditorActivity to open the eraser, sticker or text tool. Only one
 * sub-panel is tracked at a time, in currentPanel: opening another removes the old one at once,
 * while closePanel animates it out first. The items are built only when the panel is constructed
 * with an Activity context.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velrenix.womensaree.activity.EditorActivity;
import com.menwedding.photosuit.R;
import com.view.SuitView;

import java.util.ArrayList;
import java.util.List;

public class BottomPanel extends ScrollListPanel<Integer[]> {

    /**
     * Parallel to iconImages: index i of both arrays makes list item i, and that index is what
     * onItemSelected switches on.
     */
    private int[] iconNames;
    private int[] iconImages;
    private FrameLayout frameTop;
    private SuitView suitView;
    private AnimatedPanel currentPanel;
    private PanelVisibilityListener visibilityListener;
    private Activity activity = null;

    public BottomPanel(Context context) {
        super(context);
        initIcons(context);
    }

    public BottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcons(context);
    }

    public BottomPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcons(context);
    }

    public BottomPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initIcons(context);
    }
    public void setSuitView(SuitView view){
        this.suitView = view;
    }

    private void initIcons(Context context) {
        iconNames = new int[]{R.string.suits_text,R.string.background, R.string.crop_text, R.string.text_erase, R.string.stickers_text, R.string.text_text};
        iconImages = new int[]{R.mipmap.ic_suit, R.mipmap.ic_bg, R.mipmap.ic_crop, R.mipmap.ic_erase, R.mipmap.ic_sticker, R.mipmap.ic_text};

        if (context instanceof Activity) {
            setupItems((Activity) context);
        }
    }

    private void setupItems(Activity activity){
        this.activity = activity;
        List<Integer[]> items = new ArrayList<>();
        for (int i = 0; i<iconNames.length; i++){
            // Each item is {icon, label}. The loop runs over iconNames.length but indexes
            // iconImages, so iconImages must be at least as long as iconNames.
            Integer[] item = new Integer[]{iconImages[i], iconNames[i]};
            items.add(item);
        }
        super.populateItems(activity, items);
        frameTop = (FrameLayout) findViewById(R.id.frame_top);
    }

    /**
     * setupItems runs only from the constructors, so an array set here afterwards does not rebuild
     * the items in this class.
     */
    public void setIconName(int[] iconNames) {
        this.iconNames = iconNames;
    }

    public void setIconImage(int[] iconImages) {
        this.iconImages = iconImages;
    }

    @Override
    public void onItemSelected(int index) {
        Activity activity = null;
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        // The previous panel is removed at once, without its slide-out animation.
        if (currentPanel != null) {
            if (frameTop != null){
                frameTop.removeView(currentPanel);
            }
            currentPanel = null;
        }
        // frame_top is looked up again if it was not found when the items were built.
        if (frameTop == null){
            frameTop = (FrameLayout) findViewById(R.id.frame_top);
        }
        switch (index) {
            case 0:
                currentPanel = new SuitPanel(activity, suitView);
                frameTop.addView(currentPanel);
                break;
            case 1:
                currentPanel = new SuitBackgroundPanel(activity, suitView);
                frameTop.addView(currentPanel);
                break;
            case 2:
                currentPanel = new FaceCropPanel(activity, suitView);
                frameTop.addView(currentPanel);
                break;
            // Indexes 3 to 5 hand off to EditorActivity and return, so currentPanel stays null and
            // nothing slides in. These cases cast the context to EditorActivity.
            case 3:
                ((EditorActivity) activity).openEraser();
                return;
            case 4:
                ((EditorActivity) activity).showStickerPanel();
                return;
            case 5:
                ((EditorActivity) activity).showTextPanel();
                return;
        }
        if (currentPanel != null) {
            currentPanel.setVisibility(View.GONE);
            currentPanel.slideIn();
        }
    }

    @Override
    public boolean closePanel() {
        // The listener receives true on every call, whether or not a panel was open.
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(true);
        if (currentPanel != null) {
            if (frameTop != null) {
                final AnimatedPanel closing = currentPanel;
                currentPanel.slideOut(new AnimatedPanel.SlideOutCallback() {
                    @Override
                    public void onSlideOutEnd() {
                        // The panel is detached only after the slide-out animation ends; a panel
                        // opened meanwhile stays.
                        frameTop.removeView(closing);
                        if (currentPanel == closing) currentPanel = null;
                    }
                });
            }
            // The selection is cleared straight away, before the animation ends. The method
            // returns true only when a panel was open and false otherwise.
            clearSelection();
            return true;
        }
        return false;
    }


    @Override
    public boolean isSelectable() {
        return false;
    }

    public interface PanelVisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
