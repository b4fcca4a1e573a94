/*
 * Provides a generic horizontal strip of ImageTextView items, one per list element, with a fixed
 * icon beside it. Subclasses call populateItems with their list, may call configureIcon afterward,
 * and implement onItemSelected and isSelectable. Each item is tagged with its list index. A click
 * reads the tag, marks that item selected when isSelectable allows, and always reports the index
 * to onItemSelected. iconView and container are set only by populateItems, so the icon and
 * selection methods need it to have run first.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrenix.ads.AppUtils;
import com.menwedding.photosuit.R;
import com.view.ImageTextView;

import java.util.List;

public abstract class ScrollListPanel<T> extends AnimatedPanel {

	private ImageView iconView;
	private LinearLayout container;
	private String name;

	public ScrollListPanel(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		createClickListener();
	}

	public ScrollListPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createClickListener();

	}

	public ScrollListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		createClickListener();

	}

	public ScrollListPanel(Context context) {
		super(context);
		createClickListener();

	}

	/**
	 * Called from every constructor so the listener exists before populateItems attaches it to the
	 * items.
	 */
	private void createClickListener() {
		this.itemClickListener = new OnClickListener() {
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				if (isSelectable()) {
					setSelection(index);
				}
				onItemSelected(index);

			}
		};
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void populateItems(Activity activity, final List<T> map) {
		populateItems(activity, map, 0, 0);
	}

	/**
	 * width and height give the items' aspect; passing 0 for either gives square items one tenth
	 * of the screen height tall.
	 */
	protected void populateItems(final Activity activity, final List<T> map, final int width, final int height) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View outerView = inflater.inflate(R.layout.panel_scroll_layout, this, true);

		iconView = (ImageView) outerView.findViewById(R.id.staticIcon);
		int panelHeight = AppUtils.screenHeight / 9;
		final HorizontalScrollView scrollView = (HorizontalScrollView) outerView.findViewById(R.id.hsv_pn_filter);
		container = (LinearLayout) outerView.findViewById(R.id.ln_pn_filter_con);
		if (container != null) {
			container.removeAllViews();
			FrameLayout.LayoutParams buttonlayoutParams = null;
			int bmargin = (int) AppUtils.dpToPx(5);
			int buttonHeight = panelHeight;
			int buttonWidth = panelHeight;
			if (width != 0 && height != 0) {
				bmargin = (int) AppUtils.dpToPx(2);
				// With an aspect, the item height is panelHeight times height/width plus 25dp, and
				// the width stays panelHeight. For example, panelHeight 200, width 300 and height
				// 600 give 400 px plus 25dp.
				float ratio = 1f * height / width;
				if (width > height) {
					ratio = 1f * height / width;
				} else {
					ratio = 1f * height / width;
				}
				buttonHeight = (int) (panelHeight * (1f * ratio) + AppUtils.dpToPx(25));
			} else {
				buttonHeight = AppUtils.screenHeight / 10;
				buttonWidth = buttonHeight;
			}
			// One to five items split the screen width evenly, e.g. four items on a 1080 px screen
			// get 270 px each. An empty list, or more than five items, uses the fixed width and
			// scrolls.
			if (!map.isEmpty() && map.size() <= 5) {
				buttonlayoutParams = new FrameLayout.LayoutParams(AppUtils.screenWidth / (map.size()), buttonHeight);
			} else {
				buttonlayoutParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
			}
			buttonlayoutParams.leftMargin = bmargin;
			buttonlayoutParams.rightMargin = bmargin;

			// Populate the buttons

			for (int i = 0; i < map.size(); i++) {
				ImageTextView button = new ImageTextView(activity);
				T it = map.get(i);
				// Content is chosen by the element's runtime type. An array element must hold at
				// least two entries, and an element of any other type leaves the item without
				// content.
				if (it instanceof Integer)
				button.setData((Integer)it);
				else if (it instanceof String)
					button.setData(String.valueOf(it));
				else if (it instanceof String[])
					button.loadAsset(((String[]) it)[0], ((String[]) it)[1]);
				else if (it instanceof  Integer[])
					button.setImageAndText(((Integer[]) it)[0], ((Integer[]) it)[1]);
				else if (it instanceof Bitmap)
					button.setData((Bitmap) it);

				button.setTag(i);
				button.setLayoutParams(buttonlayoutParams);

				button.setOnClickListener(itemClickListener);
				container.addView(button);
			}

			// Posted so the reset to the start runs after the new items are laid out.
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		}
	}

	/**
	 * Needs populateItems to have run first, because iconView is set only there; with a null
	 * listener, icon clicks do nothing.
	 */
	protected void configureIcon(int visibility, int resId, final ViewClickListener listener) {
		iconView.setVisibility(visibility);
		iconView.setImageResource(resId);
		iconView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
			}
		});
	}

	private OnClickListener itemClickListener;

	public void clearSelection() {
		if (container.getChildCount() > 0) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				if (view != null && view instanceof ImageTextView) {
					((ImageTextView) view).setSelected(false);
				}
			}
		}
	}

	/**
	 * Selects only the child at position and deselects the rest; an out-of-range position
	 * deselects all of them.
	 */
	protected void setSelection(int position) {
		if (container.getChildCount() > 0) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				if (view != null && view instanceof ImageTextView) {
					((ImageTextView) view).setSelected(position == i);
				}
			}
		}
	}

	public abstract void onItemSelected(int index);

	// Whether a clicked item gets marked as selected.
	public abstract boolean isSelectable();

	public interface ViewClickListener {
		void onClick(View v);
	}
}
