package com.quanozo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.bramerel.bitmaps.MagicEraseView;
import com.bramerel.bitmaps.ZoomTouchListener;

/**
 * The eraser of EraserActivity: a MagicEraseView on the original bitmap, with the suit bitmap
 * drawn over it when it is made visible, and its own zoom (pinch and pan of this view).
 */
public class EraserView extends MagicEraseView {

    /**
     * setMode maps these to the base view's own numbers, which differ; for example, magic is 0
     * there.
     */
    public static final int MODE_ERASE = 0;
    public static final int MODE_MAGIC = 1;
    public static final int MODE_REPAIR = 2;
    public static final int MODE_ZOOM = 3;

    /** Mode of the last EraserView set; kept in step with setMode. */
    public static int currentMode = MODE_MAGIC;

    private Bitmap suitBitmap;
    private boolean suitVisible = false;
    /**
     * Installed only in MODE_ZOOM, so zoom gestures never reach the eraser.
     */
    private final ZoomTouchListener zoomTouchListener = new ZoomTouchListener();
    /**
     * FILTER_BITMAP_FLAG smooths the suit when it is drawn at a size other than its own.
     */
    private final Paint suitPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * The original is edited at width x height (scaled to it when it differs), centred in a view
     * of viewWidth x viewHeight. Both bitmaps stay the caller's: the view works on a copy of the
     * original and only draws the suit.
     */
    public EraserView(Context context, Bitmap original, Bitmap suit, int width, int height, int viewWidth, int viewHeight) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
        // A null or recycled original leaves the view with no image.
        if (original != null && !original.isRecycled()) {
            if (width > 0 && height > 0 && (original.getWidth() != width || original.getHeight() != height)) {
                // Rescaled only when both sizes are positive and differ; otherwise the original is
                // used at its own size.
                original = Bitmap.createScaledBitmap(original, width, height, true);
            }
            setImageBitmap(original);
        }
        suitBitmap = suit;
        // Starts in magic mode, which also sets the static currentMode.
        setMode(MODE_MAGIC);
        // Every edit, undo and redo updates EraserActivity's undo and redo buttons.
        setUndoRedoListener(new UndoRedoListener() {
            public void onUndoStateChanged(boolean enabled, int count) {
                // Only the view the activity currently holds updates the buttons, so late calls
                // from a replaced view are ignored.
                if (getContext() instanceof EraserActivity && ((EraserActivity) getContext()).eraserView == EraserView.this) {
                    ((EraserActivity) getContext()).updateUndoState();
                }
            }

            public void onRedoStateChanged(boolean enabled, int count) {
                if (getContext() instanceof EraserActivity && ((EraserActivity) getContext()).eraserView == EraserView.this) {
                    ((EraserActivity) getContext()).updateRedoState();
                }
            }
        });
    }

    public void setMode(int mode) {
        // Static, so it follows whichever EraserView last had setMode called.
        currentMode = mode;
        switch (mode) {
            case MODE_ERASE:
                setMODE(1);
                break;
            case MODE_REPAIR:
                setMODE(2);
                break;
            case MODE_ZOOM:
                setMODE(3);
                break;
            // MODE_MAGIC and any unknown value map to the base mode 0.
            default:
                setMODE(0);
                break;
        }
        // Zoom mode turns erasing off so that pinches and pans do not paint.
        setEraseEnabled(mode != MODE_ZOOM);
        if (mode == MODE_ZOOM) {
            setOnTouchListener(zoomTouchListener);
        } else {
            // Removing the listener gives touches back to the view's own handling.
            setOnTouchListener(null);
            // Brush and offset keep their size on the screen at the zoom left by the zoom mode.
            updateScale(getScaleX());
        }
        invalidate();
    }

    /** Distance of the brush from the finger. */
    public void setCircleSpace(int space) {
        setOffset(space);
    }

    /** Brush size from the slider; the radius is half of it. */
    public void setBrushSize(int size) {
        // Example: size 40 gives radius 20; size 1 gives max(1, 0) = 1, so the radius is never 0.
        setRadius(Math.max(1, size / 2));
    }

    public void setMagicThreshold(int threshold) {
        setThreshold(threshold);
    }

    /** Re-runs the last magic erase with the current threshold, at once. */
    public void refreshMagic() {
        rerunMagic();
    }

    /** Drops every edit: the view starts again from the bitmap it was given. */
    public void reset() {
        // Without a base bitmap there is nothing to go back to, and the call does nothing.
        if (baseBitmap != null) {
            setImageBitmap(baseBitmap);
        }
    }

    /** A copy of the edited bitmap. */
    public Bitmap getResultBitmap() {
        return getFinalBitmap();
    }

    public void setSuitVisibility(boolean visible) {
        suitVisible = visible;
        invalidate();
    }

    /** Frees the view's own bitmaps; the suit is the caller's and is only let go. */
    public void release() {
        // Both are kept before setImageBitmap(null), so they can still be recycled once the view
        // lets go of them.
        Bitmap base = baseBitmap;
        Bitmap work = workBitmap;
        setImageBitmap(null);
        if (base != null && !base.isRecycled()) {
            base.recycle();
        }
        if (work != null && !work.isRecycled()) {
            work.recycle();
        }
        // The suit is only dropped and never recycled, because the caller still owns it.
        suitBitmap = null;
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        // Nothing is drawn when the suit is hidden, missing or recycled, or before there is an
        // edited bitmap to place it over.
        if (!suitVisible || suitBitmap == null || suitBitmap.isRecycled() || workBitmap == null) {
            return;
        }
        // The suit is fitted, centred, into the place of the edited bitmap.
        RectF area = new RectF(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
        // Mapped from bitmap to view coordinates, so the suit follows the image as it is shown.
        bitmapToView().mapRect(area);
        // Example: for an area of 600 x 800 and a suit of 300 x 300, scale = min(2, 2.67) = 2, so
        // the suit is drawn at 600 x 600 with 100 px above and below.
        float scale = Math.min(area.width() / suitBitmap.getWidth(), area.height() / suitBitmap.getHeight());
        float w = suitBitmap.getWidth() * scale;
        float h = suitBitmap.getHeight() * scale;
        RectF dest = new RectF(area.centerX() - w / 2, area.centerY() - h / 2, area.centerX() + w / 2, area.centerY() + h / 2);
        canvas.drawBitmap(suitBitmap, null, dest, suitPaint);
    }
}
