/*
 * Builds a row of four text buttons that set or clear the background of a suit editor: gallery,
 * camera, color and remove. Each button carries its index as a tag, and a click highlights the
 * button and dispatches through selectItem. Each action then branches on the hosting activity.
 * With EditorActivity, results go to the SuitView; with SuitEditorAdjActivity, they go through
 * that activity's own methods. Picked images are decoded to fit within the screen size and dropped
 * when decoding returns null.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldarex.SuitEditorAdjActivity;
import com.velrenix.ads.AppUtils;
import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.lanbetec.activity.ImageSelectFragment;
import com.lanbetec.util.BitmapDecoder;
import com.menwedding.photosuit.R;
import com.view.SuitView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SuitBackgroundPanel extends AnimatedPanel {
	private ImageView iconView;
	private LinearLayout filterContainer;
	private SuitView suitView;
	private Activity activity;
	private int selectedIndex = 0;

	/**
	 * The context must be an Activity; the SuitView receives the results when the host is an
	 * EditorActivity.
	 */
	public SuitBackgroundPanel(Context context, SuitView suitSurfaceView) {
		super(context);
		this.suitView = suitSurfaceView;
		initPanel((Activity) context);
	}

	private void initPanel(Activity activity) {
		this.activity = activity;
		// The order of these titles matches the cases in selectItem.
		int[] titles = new int[] { R.string.gallert_text, R.string.camera_text, R.string.color_text, R.string.remove_bg };
		buildButtons(this.activity, titles);
	}

	protected void buildButtons(final Activity activity, final int[] items) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View outerView = inflater.inflate(R.layout.panel_scroll_layout, this, true);

		iconView = (ImageView) outerView.findViewById(R.id.staticIcon);
		final HorizontalScrollView scrollView = (HorizontalScrollView) outerView.findViewById(R.id.hsv_pn_filter);
		filterContainer = (LinearLayout) outerView.findViewById(R.id.ln_pn_filter_con);

		if (filterContainer != null) {
			filterContainer.removeAllViews();

			int panelHeight = AppUtils.screenHeight / 9;

			FrameLayout.LayoutParams buttonlayoutParams = null;
			int bmargin = (int) AppUtils.dpToPx(3);
			// Fewer than five titles share the screen width, so the four titles here get 1080 / 4
			// = 270 px each on a 1080 px screen.
			if (items != null && items.length < 5)

			{
				buttonlayoutParams = new FrameLayout.LayoutParams(AppUtils.screenWidth / (items.length), panelHeight);
			}

			else {
				buttonlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, panelHeight);
			}
			buttonlayoutParams.leftMargin = bmargin;
			buttonlayoutParams.rightMargin = bmargin;

			// Populate the buttons
			final int buttonHeight = panelHeight;
			int color = AppUtils.resolveThemeColor(activity, R.attr.titleTextColor);
			for (int i = 0; i < items.length; i++) {
				Button button = new Button(activity);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					button.setSingleLine(true);
					button.setTextColor(color);
				} else {
					button.setSingleLine(true);
					button.setTextColor(color);
				}
				button.setSingleLine(true);
				button.setText(items[i]);
				button.setTypeface(Typeface.SANS_SERIF);
				button.setTextColor(Color.WHITE);
				// The tag is the index that itemClickListener reads back.
				button.setTag(i);
				button.setLayoutParams(buttonlayoutParams);
				button.setOnClickListener(itemClickListener);
				filterContainer.addView(button);
			}
			// Scroll to the selected item

			scrollView.post(new Runnable() {
				public void run() {
					// Posted so it runs after layout; with the initial index 0 it scrolls to the
					// start.
					scrollView.scrollTo((int) (selectedIndex * buttonHeight * 1.01f), 0);
				}
			});
		}
		highlightItem(selectedIndex);
		// The icon opens the text fragment, which requires the host to be a BaseActivity.
		configureIcon(View.VISIBLE, R.mipmap.a0, new ButtonClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) activity).showTextFragment();
			}
		});
	}

	/**
	 * Only the button at position gets the theme's primary color; all others become transparent.
	 */
	protected void highlightItem(int position) {
		int highlightColor = AppUtils.resolveThemeColor(getContext(), R.attr.colorPrimary);
		if (filterContainer.getChildCount() > 0) {
			for (int i = 0; i < filterContainer.getChildCount(); i++) {
				View view = filterContainer.getChildAt(i);
				if (view != null) {
					if (position == i) {
						view.setBackgroundColor(highlightColor);
					} else {
						view.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		}
	}

	protected void configureIcon(int visibility, int resId, final ButtonClickListener listener) {
		iconView.setVisibility(visibility);
		iconView.setImageResource(resId);
		iconView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
			}
		});
	}

	/**
	 * Highlights the tapped button first, then runs the action for its index.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			highlightItem(index);
			selectItem(index);
		}
	};

	/**
	 * Stores the index used for highlighting and scrolling; an index above 3 only updates the
	 * stored value.
	 */
	public void selectItem(int index) {
		selectedIndex = index;
		switch (index) {
		case 0:
			pickFromGallery();
			break;
		case 1:
			takePhoto();
			break;
		case 2:
			showColorPicker();
			break;
		case 3:
			clearBackground();
			break;
		}
	}

	private void showColorPicker() {
		// Opens the picker starting at red. onOk sends the chosen ARGB color to the SuitView, or
		// wraps it in a ColorDrawable for SuitEditorAdjActivity; cancel changes nothing.
		new AmbilWarnaDialog(activity, Color.RED, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			public void onOk(AmbilWarnaDialog dialog, int color) {
				if (activity instanceof EditorActivity)
					suitView.setSuitViewBackGround(color);
				else if (activity instanceof SuitEditorAdjActivity)
					((SuitEditorAdjActivity) activity).applyBackground(new ColorDrawable(color));
			}

			public void onCancel(AmbilWarnaDialog dialog) {
				// cancel was selected by the user
			}
		}).show();
	}

	/**
	 * The callback decodes the returned Uri to fit within the screen size, and a null bitmap
	 * leaves the background unchanged. A host of any other type gets no camera action.
	 */
	private void takePhoto() {
		if (activity instanceof EditorActivity)
			((EditorActivity) activity).openCamera(new UriCallback() {
				@Override
				public void onUriPicked(Uri uri) {
					Bitmap bitmap = BitmapDecoder.getInstance().decode(activity, uri, AppUtils.screenWidth, AppUtils.screenHeight);
					if (bitmap != null) {
						suitView.setSuitViewBackGround(bitmap);
					}
				}
			});
		else if (activity instanceof SuitEditorAdjActivity)
			((SuitEditorAdjActivity) activity).openCamera(new UriCallback() {
				@Override
				public void onUriPicked(Uri uri) {
					Bitmap bitmap = BitmapDecoder.getInstance().decode(activity, uri, AppUtils.screenWidth, AppUtils.screenHeight);
					if (bitmap != null) {
						((SuitEditorAdjActivity) activity).applyBackground(new BitmapDrawable(getResources(), bitmap));
					}
				}
			});
	}

	/**
	 * Calls the host's onBackPressed before decoding the selected image. For EditorActivity the
	 * bitmap becomes the SuitView background; for SuitEditorAdjActivity it is passed to
	 * addStickerToView.
	 */
	private void pickFromGallery() {
		if (activity instanceof EditorActivity) {
			((EditorActivity) activity).showGallery(new ImageSelectFragment.ImageSelectListener() {
				@Override
				public void onImageSelected(Uri uri) {
					((EditorActivity) activity).onBackPressed();
					Bitmap bitmap = BitmapDecoder.getInstance().decode(activity, uri, AppUtils.screenWidth, AppUtils.screenHeight);
					if (bitmap != null && suitView != null) {
						suitView.setSuitViewBackGround(bitmap);
					}
				}
			});
		} else if (activity instanceof SuitEditorAdjActivity) {
			((SuitEditorAdjActivity) activity).openGallery(new ImageSelectFragment.ImageSelectListener() {
				@Override
				public void onImageSelected(Uri uri) {
					((SuitEditorAdjActivity) activity).onBackPressed();
					Bitmap bitmap = BitmapDecoder.getInstance().decode(activity, uri, AppUtils.screenWidth, AppUtils.screenHeight);
					if (bitmap != null) {
						((SuitEditorAdjActivity) activity).addStickerToView(bitmap);
					}
				}
			});
		}
	}

	/**
	 * Passes 0 to the SuitView, or passes a ColorDrawable of 0, which as an ARGB value is fully
	 * transparent, to SuitEditorAdjActivity.
	 */
	private void clearBackground() {
		if (activity instanceof EditorActivity) {
			suitView.setSuitViewBackGround(0);
		} else if (activity instanceof SuitEditorAdjActivity) {
			((SuitEditorAdjActivity) activity).applyBackground(new ColorDrawable(0));
		}
	}

	public interface ButtonClickListener {
		void onClick(View v);
	}

	/**
	 * Receives the Uri of a photo taken through the host's openCamera.
	 */
	public interface UriCallback {
		void onUriPicked(Uri uri);
	}
}
