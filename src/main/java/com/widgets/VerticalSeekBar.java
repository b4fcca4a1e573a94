package com.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that stands upright: the bar is drawn turned by -90 degrees, so its progress grows
 * from the bottom to the top, and a touch sets the progress from its height.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The bar is laid out as a horizontal SeekBar with width and height swapped.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With the sizes swapped, the track length comes from the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped and the result swapped back. A bar 300 tall and 40 wide is
        // measured as 300 x 40, then reported as 40 x 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After turning by -90 the bar would be drawn above the view. Shifting by -height puts its
        // start, the minimum, at the bottom edge.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    // The listener is kept here, not in SeekBar, so that this class reports the changes itself
    // (SeekBar would measure touches along the wrong axis).
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Progress set from code is reported with fromUser false.
        updateProgress(progress, false);
    }

    private void updateProgress(int progress, boolean fromUser) {
        int old = getProgress();
        super.setProgress(progress);
        // Lays the thumb out again for the rotated bar.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        // The listener hears only real changes. Setting the same value, or one clamped to it,
        // reports nothing.
        if (listener != null && getProgress() != old) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // getAction is not masked, so pointer down and up events of extra fingers match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /**
     * The top of the bar is the maximum and the bottom the minimum; the bar's padding (at its
     * ends once turned) is left out.
     */
    private void trackTouch(MotionEvent event) {
        // After turning, the left and right padding lie at the bottom and top ends of the bar.
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        // Example: height 300 with padding 10 at each end leaves 280. A touch at y 150 is 140 up,
        // fraction 0.5, so with min 0 and max 100 the progress is 50.
        float fromBottom = getHeight() - getPaddingLeft() - event.getY();
        // Clamped, so touches past either end pin to the minimum or maximum.
        float fraction = Math.max(0f, Math.min(1f, fromBottom / available));
        int min = getMin();
        updateProgress(min + Math.round(fraction * (getMax() - min)), true);
    }
}
