package com.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * One item on a StickerView. Its matrix places the sticker's own rectangle (0, 0, width, height)
 * on the view; a flip mirrors the drawing inside that rectangle, so the bounds stay the same.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    /**
     * Reused by contains, so a hit test allocates no matrix.
     */
    private final Matrix inverse = new Matrix();
    private boolean flipped;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    public Sticker setMatrix(Matrix matrix) {
        // Copies the values, so later changes to the argument do not move the sticker.
        this.matrix.set(matrix);
        return this;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public Sticker setFlipped(boolean flipped) {
        this.flipped = flipped;
        return this;
    }

    /**
     * Applies the matrix and the flip to the canvas; subclasses draw inside (0, 0, width, height)
     * between this and canvas.restore().
     */
    protected void prepareCanvas(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            // Mirrors about the centre, so the flipped drawing fills the same rectangle.
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
    }

    /** The four corners on the view: left-top, right-top, left-bottom, right-bottom (x, y pairs). */
    public float[] getMappedBoundPoints() {
        float w = getWidth();
        float h = getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        // Only the matrix is applied, since the flip never moves the bounds.
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /** True when the view point (x, y) lies on the sticker's rectangle, whatever its rotation. */
    public boolean contains(float x, float y) {
        // A matrix with zero scale has no inverse, and such a sticker contains no point.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Points on the edges count as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
