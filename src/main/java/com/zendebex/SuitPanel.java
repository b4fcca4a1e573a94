package com.zendebex;

import android.content.Context;

import com.velrenix.womensaree.activity.BaseActivity;
import com.view.SuitView;

/**
 * Bottom panel item 0: the suits of assets/suits. A tap shows that suit in the SuitView; the icon
 * opens the cloud suit catalogue.
 */
public class SuitPanel extends SuitAssetPanel {

	// Static because SuitAssetPanel's constructor asks getSelected before this class's fields
	// are set; -1 highlights nothing until a suit has been tapped.
	private static int selectedIndex = -1;

	private SuitView suitView;

	public SuitPanel(Context context, SuitView suitView) {
		super(context);
		// Set only after the super constructor has run, so onItemSelected checks it for null.
		this.suitView = suitView;
	}

	@Override
	public void onItemSelected(int index) {
		// Static, so the highlight is shared by all SuitPanel instances and kept for the life of
		// the process.
		selectedIndex = index;
		if (suitView != null) {
			suitView.loadBackground(getSuitPath(index));
		}
	}

	@Override
	public void onIconClick() {
		// Only a BaseActivity host can open the catalogue. Under any other context the icon does
		// nothing.
		if (getContext() instanceof BaseActivity) {
			((BaseActivity) getContext()).showSuitFragment();
		}
	}

	@Override
	public int getSelected() {
		return selectedIndex;
	}
}
