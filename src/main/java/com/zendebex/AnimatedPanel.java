/*
 * Shows and hides a FrameLayout with slide animations loaded from anim resources. slideIn and
 * slideOut check visibility and the animating flag, then runAnimation makes the view visible and
 * starts the animation. When a slide-out ends, runAnimation hides the view and notifies the
 * caller. The flag is true only while a slide-out runs, so a second slideOut is ignored until the
 * first completes.
 */
package com.zendebex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.menwedding.photosuit.R;

public class AnimatedPanel extends FrameLayout {

	/**
	 * Set to true when a slide-out starts and back to false when it ends; starting a slide-in also
	 * sets it to false.
	 */
	private boolean animating = false;

	public AnimatedPanel(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		resetAnimating();
	}

	public AnimatedPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resetAnimating();
	}

	public AnimatedPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetAnimating();
	}

	public AnimatedPanel(Context context) {
		super(context);
		resetAnimating();
	}

	private void resetAnimating() {
		animating = false;
	}

	/**
	 * Runs only when the panel is INVISIBLE or GONE, so calling it on a panel that is already
	 * shown does nothing.
	 */
	public void slideIn() {
		if (getVisibility() != View.VISIBLE) {
			runAnimation(this, true, null);
		}
	}

	/**
	 * Ignored while a slide-out is in progress or when the panel is already GONE; the callback
	 * fires only after the panel has become GONE.
	 */
	public void slideOut(SlideOutCallback callback) {
		if (!animating && getVisibility() != View.GONE) {
			runAnimation(this, false, callback);
		}
	}

	// Closes nothing here; the bottom panels close the panel they hold open.
	public boolean closePanel() {
		return false;
	}

	private void runAnimation(final View view, final boolean show, final SlideOutCallback callback) {
		view.setVisibility(View.VISIBLE);

		animating = !show;
		Animation anim = null;
		if (show)
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_down_in);
		else
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_down_out);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {

			}

			@Override public void onAnimationRepeat(Animation animation) {

			}

			@Override public void onAnimationEnd(Animation animation) {
				if (show) {
					view.setVisibility(View.VISIBLE);
				} else {
					animating = false;
					view.setVisibility(View.GONE);
					if (callback != null)
						callback.onSlideOutEnd();
				}
			}

		});

		view.startAnimation(anim);
	}

	public interface SlideOutCallback {
		void onSlideOutEnd();
	}
}
