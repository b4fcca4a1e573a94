package com.bramerel.bitmaps;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that zooms the view it is set on with a two-finger pinch (scaleX/scaleY) and
 * pans it with a one-finger drag (translationX/translationY).
 */
public class ZoomTouchListener implements View.OnTouchListener {

	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 10.0f;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int PINCH = 2;

	private int state = NONE;
	private float startRawX, startRawY;
	private float startTranslationX, startTranslationY;
	private float startDistance;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw (screen) positions, since the view's own coordinates move with the pan.
				state = DRAG;
				startRawX = event.getRawX();
				startRawY = event.getRawY();
				startTranslationX = view.getTranslationX();
				startTranslationY = view.getTranslationY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() >= 2) {
					startDistance = spacing(event);
					state = startDistance > 10f ? PINCH : NONE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (state == DRAG) {
					view.setTranslationX(startTranslationX + event.getRawX() - startRawX);
					view.setTranslationY(startTranslationY + event.getRawY() - startRawY);
				} else if (state == PINCH && event.getPointerCount() >= 2) {
					// The spacing is measured in the view's coordinates, which shrink as it
					// grows, so spacing times the current scale is the spacing on the screen.
					float scale = spacing(event) * view.getScaleX() / startDistance;
					scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
					view.setScaleX(scale);
					view.setScaleY(scale);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// A drag restarts only with a new touch, so the view does not jump.
				state = NONE;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				state = NONE;
				break;
			default:
				break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
