/*
 * Keeps stickers in a list whose order is both the drawing order and the hit-test order, and turns
 * touch gestures into changes to the selected sticker's matrix. A down picks a mode (icon delete,
 * icon flip, drag or none) and snapshots both the sticker's matrix and the touch point. Each move
 * builds a new matrix from that snapshot instead of adding to the last one. The up acts on an icon
 * only if the finger is still on it, then resets the mode. Stickers added before layout wait in
 * pendingStickers until onSizeChanged places them, and each change is reported to an optional
 * StickerListener.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.sticker.DrawableSticker;
import com.sticker.Sticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a stack of stickers, each placed by its own matrix. A drag moves the touched sticker, two
 * fingers scale and rotate it around its centre. The selected sticker gets a border and two icons:
 * delete at its left-top corner and flip at its right-top corner. A touch that hits no sticker
 * drops the selection and is left to the views underneath.
 */
public class StickerView extends View {

    private static final String TAG = "StickerView";
    /**
     * Stripped from a path given to the asset constructor; a path without it is opened unchanged
     * as an asset path.
     */
    private static final String ASSET_PREFIX = "assets://";

    /**
     * Gesture mode. It is set on a down or a second-finger down, and put back to MODE_NONE on up,
     * on cancel, or when a pinch loses a finger.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /**
     * The icon modes are only armed on the down; the icon acts on the up, and only when the finger
     * lifts inside the same icon.
     */
    private static final int MODE_ICON_DELETE = 3;
    private static final int MODE_ICON_FLIP = 4;

    /**
     * Each callback that follows a change to the list or the selection runs after that change and
     * after invalidate, so a listener reading the view sees the new state.
     */
    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        /**
         * Called only when the sticker really was in the list; removing one that is not there
         * gives no call.
         */
        void onStickerDeleted(Sticker sticker);

        /**
         * Sent on lift for a drag that passed the touch slop. A lift within the slop sends
         * onStickerClicked instead, and a pinch sends neither.
         */
        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        /**
         * Sent when a down hits neither an icon nor any sticker; by then the selection is already
         * cleared.
         */
        void onOutsideTouched();
    }

    /**
     * Later entries are drawn over earlier ones and are found first by findStickerAt; a touched
     * sticker is moved to the end.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    // stickers added before the view has a size; they are placed once it has one
    private final List<Sticker> pendingStickers = new ArrayList<>();
    /**
     * The selected sticker, or null; drawing and the icon hit-test also check that it is still in
     * stickers before using it.
     */
    private Sticker handlingSticker;
    private StickerListener stickerListener;
    private boolean showBorder = true;
    private boolean showIcons = true;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set to 12 dp in init. The touch target is 1.5 times larger: at density 2 the drawn radius is
     * 24 px, and touches count within 36 px of the centre.
     */
    private float iconRadius;
    private int touchSlop;

    private int mode = MODE_NONE;
    /**
     * True once the finger has gone more than touchSlop from the down point. It stays true until
     * the next down, even if the finger comes back.
     */
    private boolean moved;
    /**
     * The sticker's matrix at the start of the gesture; drag and pinch both rebuild from it, so
     * rounding does not pile up across moves.
     */
    private final Matrix downMatrix = new Matrix();
    private final PointF downPoint = new PointF();
    /**
     * The sticker's on-screen centre at the moment the second finger came down; the pinch scales
     * and rotates about this fixed point.
     */
    private PointF zoomCenter = new PointF();
    /**
     * Finger distance and angle when the pinch began; later values are compared with these, not
     * with the previous move.
     */
    private float oldDistance;
    private float oldRotation;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A view that fills its parent and holds one sticker read from the app's assets, for a path
     * such as "assets://stickers/hat.png".
     */
    public StickerView(Context context, String path) {
        // Runs init, so paints and sizes are ready before the sticker is added.
        this(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String assetPath = path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : path;
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            // A file that cannot be decoded gives a null bitmap; the view then stays empty and
            // nothing is logged.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // The view has no size yet inside its constructor, so addSticker queues this
                // sticker and onSizeChanged places it on the first layout.
                addSticker(new DrawableSticker(new BitmapDrawable(context.getResources(), bitmap)));
            }
        } catch (IOException e) {
            // A missing asset is only logged; the view is still built, with no sticker.
            Log.d(TAG, "cannot read " + path + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 the icon radius is 24 px and the strokes are 4 px wide.
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(density, 0, 0, Color.BLACK);

        // Only the style is set here. Each draw method sets the colour just before its circle,
        // since both icons share this paint.
        iconPaint.setStyle(Paint.Style.FILL);

        iconMarkPaint.setStyle(Paint.Style.STROKE);
        iconMarkPaint.setStrokeWidth(2 * density);
        iconMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        iconMarkPaint.setColor(Color.WHITE);
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    /**
     * With icons hidden, onTouchDown also stops hit-testing them, so they cannot be pressed while
     * invisible.
     */
    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    /** Drops the selection; the stickers stay. */
    public void deselect() {
        handlingSticker = null;
        invalidate();
    }

    /**
     * Adds the sticker in the middle of the view, scaled down to half the view when it is larger,
     * and selects it.
     */
    public StickerView addSticker(Sticker sticker) {
        // Before layout the size is 0, so the sticker is queued and no listener call is made yet;
        // either way the method returns this for chaining.
        if (getWidth() == 0 || getHeight() == 0) {
            pendingStickers.add(sticker);
            return this;
        }
        // Never above 1, so a small sticker keeps its size. Example: a 1000 x 800 view and a 600 x
        // 300 sticker give min(1, min(500/600, 400/300)) = 0.833.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(),
                getHeight() / 2f / sticker.getHeight()));
        Matrix matrix = new Matrix();
        // Centres the sticker first; with those numbers it moves by (200, 250). Scaling about the
        // view centre next keeps it centred.
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        sticker.setMatrix(matrix);
        // Appended, so it lands on top and is the one selected.
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerAdded(sticker);
        }
        return this;
    }

    private boolean remove(Sticker sticker) {
        if (!stickers.remove(sticker)) {
            return false;
        }
        if (handlingSticker == sticker) {
            handlingSticker = null;
        }
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerDeleted(sticker);
        }
        return true;
    }

    /** Mirrors the sticker left to right inside its own bounds. */
    private void flip(Sticker sticker) {
        // Toggles, so two flips give back the first look.
        sticker.setFlipped(!sticker.isFlipped());
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerFlipped(sticker);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The queue is copied and cleared before replaying, so the loop never walks a list that
        // addSticker may append to. Each replayed sticker is selected in turn, which leaves the
        // last one selected.
        if (w > 0 && h > 0 && !pendingStickers.isEmpty()) {
            List<Sticker> waiting = new ArrayList<>(pendingStickers);
            pendingStickers.clear();
            for (Sticker sticker : waiting) {
                addSticker(sticker);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in list order, so later stickers cover earlier ones; the border and icons, drawn
        // after, cover all of them.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker == null || !stickers.contains(handlingSticker)) {
            return;
        }
        // Four corners as x, y pairs; delete uses the first pair and flip the second. The path
        // joins the pairs as first, second, fourth, third, which runs round the outline.
        float[] p = handlingSticker.getMappedBoundPoints();
        if (showBorder) {
            Path border = new Path();
            border.moveTo(p[0], p[1]);
            border.lineTo(p[2], p[3]);
            border.lineTo(p[6], p[7]);
            border.lineTo(p[4], p[5]);
            border.close();
            canvas.drawPath(border, borderPaint);
        }
        if (showIcons) {
            // Placed at the mapped corners, so the icons follow the sticker's move, scale and
            // rotation while their own size stays fixed.
            drawDeleteIcon(canvas, p[0], p[1]);
            drawFlipIcon(canvas, p[2], p[3]);
        }
    }

    private void drawDeleteIcon(Canvas canvas, float cx, float cy) {
        iconPaint.setColor(Color.rgb(229, 57, 53));
        canvas.drawCircle(cx, cy, iconRadius, iconPaint);
        // The arms of the cross reach 0.4 of the radius from the centre, e.g. 9.6 px for a 24 px
        // radius.
        float d = iconRadius * 0.4f;
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, iconMarkPaint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, iconMarkPaint);
    }

    private void drawFlipIcon(Canvas canvas, float cx, float cy) {
        iconPaint.setColor(Color.rgb(30, 136, 229));
        canvas.drawCircle(cx, cy, iconRadius, iconPaint);
        // The shaft's half-length is half the radius and the arrowheads a quarter; for a 24 px
        // radius that is 12 px and 6 px.
        float d = iconRadius * 0.5f;
        float a = iconRadius * 0.25f;
        // a double-headed arrow, left to right
        canvas.drawLine(cx - d, cy, cx + d, cy, iconMarkPaint);
        canvas.drawLine(cx - d, cy, cx - d + a, cy - a, iconMarkPaint);
        canvas.drawLine(cx - d, cy, cx - d + a, cy + a, iconMarkPaint);
        canvas.drawLine(cx + d, cy, cx + d - a, cy - a, iconMarkPaint);
        canvas.drawLine(cx + d, cy, cx + d - a, cy + a, iconMarkPaint);
    }

    /**
     * Callers pass corners freshly read from the sticker's current matrix, the same points the
     * icons are drawn at.
     */
    private boolean onIcon(float x, float y, float cx, float cy) {
        return Math.hypot(x - cx, y - cy) <= iconRadius * 1.5f;
    }

    /** The topmost sticker under the point, or null. */
    private Sticker findStickerAt(float x, float y) {
        // Searched from the end, so where stickers overlap the topmost one (the one drawn last)
        // wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getActionMasked strips the pointer index bits, so a second finger's down and up reach
        // their cases.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When the down returns false, the view gets no more events of that gesture and
                // the views underneath can take it.
                return onTouchDown(x, y);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only from drag or none, and only with a selected sticker. A
                // second finger during an icon press is ignored, though the call still returns
                // true.
                if (handlingSticker != null && event.getPointerCount() >= 2
                        && (mode == MODE_DRAG || mode == MODE_NONE)) {
                    mode = MODE_ZOOM;
                    downMatrix.set(handlingSticker.getMatrix());
                    zoomCenter = handlingSticker.getMappedCenterPoint();
                    // Only pointers 0 and 1 are measured; a third finger changes nothing.
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event, x, y);
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_ZOOM) {
                    // the drag does not resume with the remaining finger, so the sticker does
                    // not jump
                    mode = MODE_NONE;
                    if (stickerListener != null && handlingSticker != null) {
                        stickerListener.onStickerZoomFinished(handlingSticker);
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
                onTouchUp(x, y);
                return true;

            case MotionEvent.ACTION_CANCEL:
                // Changes made so far stay and no listener is told; the gesture simply ends.
                mode = MODE_NONE;
                return true;

            default:
                return true;
        }
    }

    private boolean onTouchDown(float x, float y) {
        moved = false;
        downPoint.set(x, y);
        // Icons are tested before stickers, so an icon lying over another sticker takes the touch.
        // Delete is tested first, so it wins if the two icons overlap on a tiny sticker.
        if (handlingSticker != null && showIcons && stickers.contains(handlingSticker)) {
            float[] p = handlingSticker.getMappedBoundPoints();
            if (onIcon(x, y, p[0], p[1])) {
                mode = MODE_ICON_DELETE;
                return true;
            }
            if (onIcon(x, y, p[2], p[3])) {
                mode = MODE_ICON_FLIP;
                return true;
            }
        }
        Sticker touched = findStickerAt(x, y);
        if (touched == null) {
            mode = MODE_NONE;
            handlingSticker = null;
            invalidate();
            if (stickerListener != null) {
                stickerListener.onOutsideTouched();
            }
            // not consumed: the touch goes on to the views underneath
            return false;
        }
        handlingSticker = touched;
        // the touched sticker comes to the top
        stickers.remove(touched);
        // At the end of the list it is drawn last and found first from now on.
        stickers.add(touched);
        mode = MODE_DRAG;
        // Snapshot for the drag; a pinch that follows takes a fresh one.
        downMatrix.set(touched.getMatrix());
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerTouchedDown(touched);
        }
        return true;
    }

    private void onTouchMove(MotionEvent event, float x, float y) {
        // Example: with a slop of 16 px, a wobble of 10 px keeps moved false, and the lift counts
        // as a click.
        if (Math.hypot(x - downPoint.x, y - downPoint.y) > touchSlop) {
            moved = true;
        }
        // moved is still tracked when nothing is selected, though nothing is moved.
        if (handlingSticker == null) {
            return;
        }
        // Until the slop is passed, the sticker stays still. After that the offset is taken from
        // the down point, so it jumps by the whole distance: a down at (100, 100) and a move to
        // (130, 140) shift the snapshot by (30, 40).
        if (mode == MODE_DRAG && moved) {
            Matrix matrix = new Matrix(downMatrix);
            matrix.postTranslate(x - downPoint.x, y - downPoint.y);
            handlingSticker.setMatrix(matrix);
            invalidate();
        } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && oldDistance > 0) {
            // Fingers that started 100 px apart and are now 200 px apart give a scale of 2.
            float scale = distance(event) / oldDistance;
            float angle = rotation(event) - oldRotation;
            Matrix matrix = new Matrix(downMatrix);
            // Scale and rotation share one centre, so that point stays put while the rest grows
            // and turns around it.
            matrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
            matrix.postRotate(angle, zoomCenter.x, zoomCenter.y);
            handlingSticker.setMatrix(matrix);
            invalidate();
        }
    }

    private void onTouchUp(float x, float y) {
        Sticker sticker = handlingSticker;
        if (sticker != null) {
            float[] p = sticker.getMappedBoundPoints();
            // Bound points are read again at lift time; a finger that slid off the icon before
            // lifting does nothing.
            if (mode == MODE_ICON_DELETE && onIcon(x, y, p[0], p[1])) {
                remove(sticker);
            } else if (mode == MODE_ICON_FLIP && onIcon(x, y, p[2], p[3])) {
                flip(sticker);
            } else if (mode == MODE_DRAG && stickerListener != null) {
                if (moved) {
                    stickerListener.onStickerDragFinished(sticker);
                } else {
                    stickerListener.onStickerClicked(sticker);
                }
            }
        }
        mode = MODE_NONE;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rotation(MotionEvent event) {
        // Degrees from atan2 run from -180 to 180. Crossing that boundary makes a difference near
        // 360, e.g. 179 - (-179) = 358, which rotates the same as -2.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
