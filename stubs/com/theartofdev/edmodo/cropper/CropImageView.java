// Stand-in for the Android Image Cropper's CropImageView: shows a bitmap fitted to the view with a
// crop frame over it; dragging inside the frame moves it, dragging near a corner sizes it, and
// getCroppedImage() returns the part of the bitmap under the frame.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;

    private Bitmap bitmap;
    // The frame, in bitmap pixels.
    private final RectF frame = new RectF();
    // Where the bitmap is drawn in the view, and its scale (view px per bitmap px).
    private final RectF shown = new RectF();
    private float scale = 1f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;

    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
    }

    /** Shows the bitmap with the frame reset to it, inset by a tenth on each side. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            frame.set(w / 10f, h / 10f, w * 9f / 10f, h * 9f / 10f);
        }
        dragMode = NONE;
        invalidate();
    }

    /** The frame in bitmap pixels (what getCroppedImage cuts), or null with no bitmap. */
    private Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int right = Math.min(bitmap.getWidth(), Math.max(left + 1, Math.round(frame.right)));
        int bottom = Math.min(bitmap.getHeight(), Math.max(top + 1, Math.round(frame.bottom)));
        return new Rect(left, top, right, bottom);
    }

    /** The part of the bitmap under the frame, as a new bitmap; null with no bitmap. */
    public Bitmap getCroppedImage() {
        Rect r = getCropRect();
        if (r == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    private void layoutImage() {
        int vw = getWidth(), vh = getHeight();
        if (bitmap == null || vw == 0 || vh == 0) {
            shown.setEmpty();
            return;
        }
        scale = Math.min((float) vw / bitmap.getWidth(), (float) vh / bitmap.getHeight());
        float dw = bitmap.getWidth() * scale, dh = bitmap.getHeight() * scale;
        shown.set((vw - dw) / 2f, (vh - dh) / 2f, (vw + dw) / 2f, (vh + dh) / 2f);
    }

    /** The frame in view coordinates. */
    private RectF frameOnView() {
        return new RectF(shown.left + frame.left * scale, shown.top + frame.top * scale,
                shown.left + frame.right * scale, shown.top + frame.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutImage();
        if (bitmap == null || shown.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, shown, bitmapPaint);
        RectF f = frameOnView();
        // Shade the image outside the frame.
        canvas.drawRect(shown.left, shown.top, shown.right, f.top, shadePaint);
        canvas.drawRect(shown.left, f.bottom, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, shown.right, f.bottom, shadePaint);
        canvas.drawRect(f, framePaint);
        float r = framePaint.getStrokeWidth() * 3;
        canvas.drawCircle(f.left, f.top, r, handlePaint);
        canvas.drawCircle(f.right, f.top, r, handlePaint);
        canvas.drawCircle(f.left, f.bottom, r, handlePaint);
        canvas.drawCircle(f.right, f.bottom, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                layoutImage();
                if (shown.isEmpty()) {
                    return false;
                }
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) {
                    return false;
                }
                drag((x - lastX) / scale, (y - lastY) / scale);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
            default:
                return dragMode != NONE;
        }
    }

    /** Which corner is near the touch (the nearest one within reach), else MOVE inside the frame. */
    private int hitTest(float x, float y) {
        RectF f = frameOnView();
        float[][] corners = { { f.left, f.top }, { f.right, f.top }, { f.left, f.bottom }, { f.right, f.bottom } };
        int[] modes = { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT };
        int best = NONE;
        float bestDist = touchSlop;
        for (int i = 0; i < 4; i++) {
            float dist = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (dist <= bestDist) {
                bestDist = dist;
                best = modes[i];
            }
        }
        if (best == NONE && f.contains(x, y)) {
            best = MOVE;
        }
        return best;
    }

    /** Moves the frame or one corner by (dx, dy) bitmap pixels, kept inside the bitmap. */
    private void drag(float dx, float dy) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // Smallest frame side: a touch-reach on screen, but never more than the bitmap allows.
        float min = Math.min(Math.min(bw, bh), touchSlop / scale);
        switch (dragMode) {
            case MOVE:
                dx = Math.max(-frame.left, Math.min(bw - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(bh - frame.bottom, dy));
                frame.offset(dx, dy);
                break;
            case TOP_LEFT:
                frame.left = clamp(frame.left + dx, 0, frame.right - min);
                frame.top = clamp(frame.top + dy, 0, frame.bottom - min);
                break;
            case TOP_RIGHT:
                frame.right = clamp(frame.right + dx, frame.left + min, bw);
                frame.top = clamp(frame.top + dy, 0, frame.bottom - min);
                break;
            case BOTTOM_LEFT:
                frame.left = clamp(frame.left + dx, 0, frame.right - min);
                frame.bottom = clamp(frame.bottom + dy, frame.top + min, bh);
                break;
            case BOTTOM_RIGHT:
                frame.right = clamp(frame.right + dx, frame.left + min, bw);
                frame.bottom = clamp(frame.bottom + dy, frame.top + min, bh);
                break;
            default:
                break;
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
