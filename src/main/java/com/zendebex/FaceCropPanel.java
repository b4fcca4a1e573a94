/*
 * Builds a row of text buttons for face-crop tools and launches the chosen tool through the
 * hosting activity. The constructor casts the context to an Activity and picks a label set by the
 * activity's type. buildButtons inflates the shared scroll layout, adds one button per label
 * tagged with its index, and highlights the current choice. A click reads that tag, highlights the
 * button and hands the index to selectItem. The cases in selectItem follow the label order for the
 * same activity type.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.beldarex.SquareCropActivity;
import com.beldarex.SuitEditorAdjActivity;
import com.facecrop.activity.FaceCropActivity;
import com.facecrop.helper.FaceCropHelper;
import com.welbeto.activity.FeatureCutActivity;
import com.velrenix.ads.AppUtils;
import com.velrenix.womensaree.activity.EditorActivity;
import com.menwedding.photosuit.R;
import com.view.SuitView;

public class FaceCropPanel extends AnimatedPanel{

	private Activity activity;
	private LinearLayout container;
	private int selectedIndex = 0;
	private SuitView suitView;

	/**
	 * The context must be an Activity, since it is cast before the buttons are built.
	 */
	public FaceCropPanel(Context context, SuitView suitView) {
		super(context);
		this.suitView = suitView;
		initPanel((Activity) context);
	}

	private void initPanel(Activity activity) {
		this.activity = activity;
		// Six labels for EditorActivity and two for SuitEditorAdjActivity; their positions are the
		// indices that selectItem switches on.
		int[] labels = null;
		if(this.activity instanceof EditorActivity) {
			labels = new int[]{
					R.string.freehand_text, R.string.oval_face_text,
					R.string.oblong_face_text,
					R.string.round_face_text,
					R.string.square_face_text,
					R.string.triangular_face_text
			};
		}
		else if(this.activity instanceof SuitEditorAdjActivity) {
			labels = new int[]{
					R.string.freehand_text,
					R.string.text_Square_Crop
			};
		}
		buildButtons(this.activity, labels);
	}

	protected void buildButtons(final Activity activity, final int[] items) {

		LayoutInflater inflater = activity.getLayoutInflater();
		// Attaching to this panel makes the returned view the panel itself, so the lookups below
		// search its children.
		View outerView = inflater.inflate(R.layout.panel_scroll_layout, this, true);

		final HorizontalScrollView scrollView = (HorizontalScrollView) outerView.findViewById(R.id.hsv_pn_filter);
		container = (LinearLayout) outerView.findViewById(R.id.ln_pn_filter_con);

		if (container != null) {
			container.removeAllViews();

			// Buttons are one ninth of the screen height tall, e.g. 1920 px gives 213 px.
			int panelHeight = AppUtils.screenHeight / 9;
			FrameLayout.LayoutParams buttonlayoutParams = null;
			int bmargin = (int) AppUtils.dpToPx(3);
			// Up to three labels share the screen width evenly, e.g. two labels on a 1080 px
			// screen get 540 px each. More labels wrap their text width and scroll.
			if(items.length <= 3)
			{
				buttonlayoutParams = new FrameLayout.LayoutParams(AppUtils.screenWidth / (items.length), panelHeight);
			}

			else
			{
				buttonlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, panelHeight);
			}
			buttonlayoutParams.leftMargin = bmargin;
			buttonlayoutParams.rightMargin = bmargin;

			// Populate the buttons
			final int buttonHeight = panelHeight;
			int color = AppUtils.resolveThemeColor(activity, R.attr.  titleTextColor);
			for (int i = 0; i < items.length; i++) {
				Button button = new Button(activity);
				button.setSingleLine(true);
				button.setTextColor(color);
				button.setSingleLine(true);
				button.setText(items[i]);
				button.setTypeface(Typeface.DEFAULT_BOLD);
				button.setTextColor(Color.WHITE);
				button.setBackgroundColor(Color.TRANSPARENT);
				// The index tag is what itemClickListener reads back to learn which label was
				// tapped.
				button.setTag(i);
				button.setLayoutParams(buttonlayoutParams);
				button.setOnClickListener(itemClickListener);
				container.addView(button);
			}
			// Scroll to the selected item
			scrollView.post(new Runnable() {
				public void run() {
					// Offsets by about one button height per index. It is posted so it runs after
					// layout, and with the initial index 0 it scrolls to the start.
					scrollView.scrollTo((int)(selectedIndex * buttonHeight * 1.01f), 0);
				}
			});
		}
		highlightItem(selectedIndex);
	}

	/**
	 * Paints the button at position with the theme's primary color and makes every other child
	 * transparent; a position outside the range clears all of them.
	 */
	protected void highlightItem(int position) {
		int highlightColor =AppUtils.resolveThemeColor(getContext(), R.attr.colorPrimary);
		if (container.getChildCount() > 0) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				if (view != null) {
					if (position == i) {
						view.setBackgroundColor(highlightColor);
					}else{
						view.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		}
	}

	private OnClickListener itemClickListener = new OnClickListener() {
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			highlightItem(index);
			selectItem(index);
		}
	};

	/**
	 * Records the index first. For EditorActivity, index 0 opens the freehand cut tool, and 1 to 5
	 * each set a face outline drawable before opening the face crop tool. For
	 * SuitEditorAdjActivity, 0 opens freehand and 1 the square crop. An index with no case only
	 * updates selectedIndex.
	 */
	public void selectItem(int index) {
		selectedIndex = index;
		if (activity instanceof EditorActivity) {
			switch (index) {
				case 0:
					((EditorActivity)activity).startTool(FeatureCutActivity.class);
					break;
				case 1:
					FaceCropHelper.setFaceShape(R.drawable.face_oval);
					((EditorActivity) activity).startTool(FaceCropActivity.class);
					break;
				case 2:
					FaceCropHelper.setFaceShape(R.drawable.face_oblong);
					((EditorActivity) activity).startTool(FaceCropActivity.class);
					break;
				case 3:
					FaceCropHelper.setFaceShape(R.drawable.face_round);
					((EditorActivity) activity).startTool(FaceCropActivity.class);
					break;
				case 4:
					FaceCropHelper.setFaceShape(R.drawable.face_square);
					((EditorActivity) activity).startTool(FaceCropActivity.class);
					break;
				case 5:
					FaceCropHelper.setFaceShape(R.drawable.face_triangular);
					((EditorActivity)activity).startTool(FaceCropActivity.class);
					break;
			}
		} else if (activity instanceof SuitEditorAdjActivity) {
			switch (index) {
				case 0:
					((SuitEditorAdjActivity)activity).openTool(FeatureCutActivity.class);
					break;
				case 1:
					((SuitEditorAdjActivity)activity).openTool(SquareCropActivity.class);
					break;
			}
		}
	}



}
