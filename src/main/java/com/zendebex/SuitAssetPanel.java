/*
 * Fills the scroll list with the files in the suits asset folder, each stored as a path prefixed
 * with suits/. It then selects the index a subclass returns from getSelected and shows the icon,
 * whose clicks go to onIconClick.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.menwedding.photosuit.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SuitAssetPanel extends ScrollListPanel<String> {

	List<String> suitPaths = new ArrayList<String>();

	public SuitAssetPanel(Context context) {
		super(context);
		loadSuitAssets((Activity) context);
	}

	protected void loadSuitAssets(final Activity activity) {
		String[] files = null;
		suitPaths.clear();
		try {
			// On failure the message is shown as a toast and the list stays empty, so the panel
			// shows no items.
			files = activity.getAssets().list("suits");
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		for (int i = 0; i < (files == null ? 0 : files.length); i++) {
			suitPaths.add("suits/" + files[i]);
		}
		super.populateItems(activity, suitPaths);
		setSelection(getSelected());

		configureIcon(View.VISIBLE, R.mipmap.a0, new ViewClickListener() {
			@Override
			public void onClick(View v) {
				onIconClick();
			}
		});
	}

	public void onIconClick() {

	}

	/**
	 * pos must be below getSuitSize, since ArrayList.get throws otherwise.
	 */
	public String getSuitPath(int pos) {
		return suitPaths.get(pos);
	}

	public int getSuitSize() {
		return suitPaths.size();
	}

	@Override
	public void onItemSelected(int index) {

	}

	@Override
	public boolean isSelectable() {

		return true;
	}

	public abstract int getSelected();

}
