package com.beldarex;

import android.graphics.Bitmap;

/**
 * Hands the editor's snapshot to SuitEditorAdjActivity.
 */
public class EditorSession {

	private static EditorSession instance;
	private Bitmap bitmap;

	public static synchronized EditorSession getInstance() {
		if (instance == null) {
			instance = new EditorSession();
		}
		return instance;
	}

	public synchronized void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Lets go of the bitmap; it is not recycled, since others may still show it.
	 */
	public synchronized void clear() {
		bitmap = null;
	}
}
