package com.bramerel.bitmaps;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.menwedding.photosuit.R;

import java.util.ArrayList;

/**
 * Image view that erases its bitmap. Modes: 0 magic (a tap clears the connected region whose
 * colour is within the threshold of the touched pixel), 1 manual erase (a round brush drawn at the
 * offset above the finger), 2 repair (the same brush paints the first bitmap back), 3 zoom
 * (touches are left to the parent, where a ZoomTouchListener works).
 * Every fill and stroke is kept as an action; undo and redo replay the actions on a copy of the
 * first bitmap, so no bitmap snapshots are kept.
 */
public class MagicEraseView extends ImageView {

	// The values setMODE takes
	private static final int MAGIC = 0;
	private static final int MANUAL = 1;
	private static final int REPAIR = 2;
	private static final int ZOOM = 3;

	public interface UndoRedoListener {
		void onUndoStateChanged(boolean enabled, int count);

		void onRedoStateChanged(boolean enabled, int count);
	}

	public interface ActionListener {
		/** Reports the masked MotionEvent action of each touch the view handles. */
		void onActionChanged(int action);

		/** 1 while a finger is down on the view, 0 when it is lifted. */
		void onTouchStateChanged(int state);
	}

	/** Shown while applyThreshold replays the edits; dismissed when it is done. */
	public ProgressDialog progressDialog;

	/** The bitmap as it was handed in: the source for repair and for replaying the actions. */
	protected Bitmap baseBitmap;
	/** The edited bitmap, shown by the view. */
	protected Bitmap workBitmap;

	private int mode = MAGIC;
	private boolean eraseEnabled = true;
	private int radius = 20;
	private int offset = 0;
	private int threshold = 30;
	/** Scale of the zoomed parent; the brush and offset keep their size on the screen. */
	private float layoutScale = 1.0f;

	private final ArrayList<Action> actions = new ArrayList<Action>();
	/** Number of actions applied to workBitmap; the ones after it can be redone. */
	private int applied = 0;
	private StrokeAction currentStroke;

	private UndoRedoListener undoRedoListener;
	private ActionListener actionListener;

	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BitmapShader repairShader;

	private boolean touching = false;
	private float touchX, touchY;

	public MagicEraseView(Context context) {
		super(context);
		init();
	}

	private void init() {
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		// SRC writes the original's pixels as they are, its transparent ones too.
		repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		repairPaint.setStrokeCap(Paint.Cap.ROUND);
		repairPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Takes copies of the bitmap (the caller may recycle its own) and starts with an empty
	 * history.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm == null || bm.isRecycled()) {
			baseBitmap = null;
			workBitmap = null;
			repairShader = null;
			super.setImageBitmap(null);
		} else {
			baseBitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
			workBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
			repairShader = new BitmapShader(baseBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			repairPaint.setShader(repairShader);
			super.setImageBitmap(workBitmap);
		}
		actions.clear();
		applied = 0;
		notifyUndoRedo();
	}

	public void setEraseEnabled(boolean enabled) {
		this.eraseEnabled = enabled;
	}

	public void setMODE(int mode) {
		this.mode = mode;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/** Distance of the brush above the finger, in screen pixels; negative puts it below. */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	/** Tells the view the scale of its zoomed parent. */
	public void updateScale(float scale) {
		if (scale > 0) {
			this.layoutScale = scale;
		}
	}

	public void setUndoRedoListener(UndoRedoListener listener) {
		this.undoRedoListener = listener;
		notifyUndoRedo();
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	/** A copy of the edited bitmap, or null when there is none. */
	public Bitmap getFinalBitmap() {
		if (workBitmap == null || workBitmap.isRecycled()) {
			return null;
		}
		return workBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Re-runs the last magic erase with the current threshold, behind the progress dialog.
	 */
	public void applyThreshold() {
		if (lastMagicIndex() < 0) {
			return;
		}
		progressDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.wait), true);
		progressDialog.setCancelable(false);
		// Posted so the dialog is up before the work starts.
		post(new Runnable() {
			@Override
			public void run() {
				rerunMagic();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/** Sets the latest applied magic erase to the current threshold and replays the edits. */
	protected void rerunMagic() {
		int index = lastMagicIndex();
		if (index < 0 || workBitmap == null) {
			return;
		}
		((MagicAction) actions.get(index)).threshold = threshold;
		rebuild();
	}

	private int lastMagicIndex() {
		for (int i = applied - 1; i >= 0; i--) {
			if (actions.get(i) instanceof MagicAction) {
				return i;
			}
		}
		return -1;
	}

	public void undo() {
		if (applied == 0 || workBitmap == null) {
			return;
		}
		applied--;
		rebuild();
		notifyUndoRedo();
	}

	public boolean canUndo() {
		return applied > 0;
	}

	public boolean canRedo() {
		return applied < actions.size();
	}

	public void redo() {
		if (applied >= actions.size() || workBitmap == null) {
			return;
		}
		actions.get(applied).apply(this, workBitmap);
		applied++;
		invalidate();
		notifyUndoRedo();
	}

	/** Copies the first bitmap into the work bitmap and applies the actions up to applied. */
	private void rebuild() {
		int w = workBitmap.getWidth();
		int h = workBitmap.getHeight();
		int[] pixels = new int[w * h];
		baseBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		workBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < applied; i++) {
			actions.get(i).apply(this, workBitmap);
		}
		invalidate();
	}

	private void addAction(Action action) {
		// A new edit drops the ones that were undone.
		while (actions.size() > applied) {
			actions.remove(actions.size() - 1);
		}
		actions.add(action);
		applied++;
		notifyUndoRedo();
	}

	private void notifyUndoRedo() {
		if (undoRedoListener != null) {
			undoRedoListener.onUndoStateChanged(applied > 0, applied);
			undoRedoListener.onRedoStateChanged(applied < actions.size(), actions.size() - applied);
		}
	}

	/** Matrix from bitmap pixels to view coordinates, through the image matrix and padding. */
	protected Matrix bitmapToView() {
		Matrix m = new Matrix();
		Drawable d = getDrawable();
		if (d != null && workBitmap != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			m.setScale((float) d.getIntrinsicWidth() / workBitmap.getWidth(),
					(float) d.getIntrinsicHeight() / workBitmap.getHeight());
		}
		m.postConcat(getImageMatrix());
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		return m;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!eraseEnabled || mode == ZOOM || workBitmap == null || workBitmap.isRecycled()) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (actionListener != null) {
			actionListener.onActionChanged(action);
		}
		Matrix toBitmap = new Matrix();
		bitmapToView().invert(toBitmap);
		// The brush sits offset above the finger; offset and radius are screen sizes.
		float x = event.getX();
		float y = mode == MAGIC ? event.getY() : event.getY() - offset / layoutScale;
		float[] point = {x, y};
		toBitmap.mapPoints(point);
		touchX = x;
		touchY = y;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				if (actionListener != null) {
					actionListener.onTouchStateChanged(1);
				}
				if (mode == MANUAL || mode == REPAIR) {
					currentStroke = new StrokeAction(mode == REPAIR, toBitmap.mapRadius(radius / layoutScale));
					currentStroke.addPoint(workBitmap, this, point[0], point[1]);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentStroke != null) {
					currentStroke.addPoint(workBitmap, this, point[0], point[1]);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				if (actionListener != null) {
					actionListener.onTouchStateChanged(0);
				}
				if (currentStroke != null) {
					addAction(currentStroke);
					currentStroke = null;
				} else if (mode == MAGIC && action == MotionEvent.ACTION_UP) {
					MagicAction magic = new MagicAction((int) Math.floor(point[0]), (int) Math.floor(point[1]), threshold);
					if (magic.fill(workBitmap)) {
						addAction(magic);
					}
				}
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawOverlay(canvas);
		if (touching && eraseEnabled && (mode == MANUAL || mode == REPAIR)) {
			// The brush outline, with a dark and a light ring so it shows on any colour.
			float r = radius / layoutScale;
			brushPaint.setStrokeWidth(3 / layoutScale);
			brushPaint.setColor(Color.BLACK);
			canvas.drawCircle(touchX, touchY, r, brushPaint);
			brushPaint.setStrokeWidth(1.5f / layoutScale);
			brushPaint.setColor(mode == REPAIR ? Color.GREEN : Color.WHITE);
			canvas.drawCircle(touchX, touchY, r, brushPaint);
		}
	}

	/** Drawn over the bitmap and under the brush; subclasses add their layers here. */
	protected void drawOverlay(Canvas canvas) {
	}

	/** One edit of the bitmap that can be applied again. */
	private interface Action {
		void apply(MagicEraseView view, Bitmap target);
	}

	/** A brush stroke in bitmap coordinates. */
	private static class StrokeAction implements Action {
		final boolean repair;
		final float radius;
		final ArrayList<float[]> points = new ArrayList<float[]>();

		StrokeAction(boolean repair, float radius) {
			this.repair = repair;
			this.radius = Math.max(radius, 0.5f);
		}

		/** Adds a point and draws the piece of stroke up to it. */
		void addPoint(Bitmap target, MagicEraseView view, float x, float y) {
			points.add(new float[]{x, y});
			drawSegment(new Canvas(target), view, points.size() - 1);
		}

		private void drawSegment(Canvas canvas, MagicEraseView view, int i) {
			Paint paint = repair ? view.repairPaint : view.erasePaint;
			float[] p = points.get(i);
			if (i == 0) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(p[0], p[1], radius, paint);
			} else {
				float[] q = points.get(i - 1);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(radius * 2);
				canvas.drawLine(q[0], q[1], p[0], p[1], paint);
			}
		}

		@Override
		public void apply(MagicEraseView view, Bitmap target) {
			Canvas canvas = new Canvas(target);
			for (int i = 0; i < points.size(); i++) {
				drawSegment(canvas, view, i);
			}
		}
	}

	/** A flood fill to transparent from a seed pixel. */
	private static class MagicAction implements Action {
		final int x, y;
		int threshold;

		MagicAction(int x, int y, int threshold) {
			this.x = x;
			this.y = y;
			this.threshold = threshold;
		}

		@Override
		public void apply(MagicEraseView view, Bitmap target) {
			fill(target);
		}

		/**
		 * Clears the pixels connected (4-way) to the seed whose alpha and colour channels each
		 * differ from the seed's by at most the threshold. Transparent pixels stop the fill.
		 * Returns whether anything was cleared.
		 */
		boolean fill(Bitmap target) {
			int w = target.getWidth();
			int h = target.getHeight();
			if (x < 0 || y < 0 || x >= w || y >= h) {
				return false;
			}
			int[] pixels = new int[w * h];
			target.getPixels(pixels, 0, w, 0, 0, w, h);
			int seed = pixels[y * w + x];
			if (Color.alpha(seed) == 0) {
				return false;
			}
			int sa = Color.alpha(seed), sr = Color.red(seed), sg = Color.green(seed), sb = Color.blue(seed);
			// A pixel is cleared when it is queued, so a cleared pixel is also a visited one.
			int[] queue = new int[w * h];
			int head = 0, tail = 0;
			queue[tail++] = y * w + x;
			pixels[y * w + x] = Color.TRANSPARENT;
			while (head < tail) {
				int index = queue[head++];
				int px = index % w;
				int py = index / w;
				for (int k = 0; k < 4; k++) {
					int nx = px + (k == 0 ? 1 : k == 1 ? -1 : 0);
					int ny = py + (k == 2 ? 1 : k == 3 ? -1 : 0);
					if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
						continue;
					}
					int n = ny * w + nx;
					int c = pixels[n];
					if (Color.alpha(c) != 0
							&& Math.abs(Color.alpha(c) - sa) <= threshold
							&& Math.abs(Color.red(c) - sr) <= threshold
							&& Math.abs(Color.green(c) - sg) <= threshold
							&& Math.abs(Color.blue(c) - sb) <= threshold) {
						pixels[n] = Color.TRANSPARENT;
						queue[tail++] = n;
					}
				}
			}
			target.setPixels(pixels, 0, w, 0, 0, w, h);
			return true;
		}
	}
}
