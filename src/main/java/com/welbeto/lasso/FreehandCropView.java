/*
 * Lets the user trace a freehand outline over a bitmap. Each touch event adds a point to a static
 * list, and onDraw turns those points into a dashed white path drawn over the bitmap. The outline
 * closes when a touch lands within 3 px of the first point once the list has at least 10 points,
 * or when the finger lifts with more than 12 points away from the start. Either way the start
 * point is appended, drawing stops and an options layout in FeatureCutActivity becomes visible.
 * reset clears everything for a new attempt.
 */
package com.welbeto.lasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.welbeto.activity.FeatureCutActivity;
import com.menwedding.photosuit.R;

import java.util.ArrayList;
import java.util.List;

public class FreehandCropView extends View implements View.OnTouchListener {

	Context context;
	Bitmap bitmap;
	Path path = new Path();
	/**
	 * Static, so it is shared by every instance and readable from outside; each new view's init
	 * replaces it.
	 */
	public static List<Point> points;
	private Paint paint;
	private int bitmapWidth;
	private int bitmapHeight;
	int mode = 2;
	boolean drawing = true;
	Point startPoint = null;

	boolean hasStart = false;
	Point endPoint = null;

	public FreehandCropView(final Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		paint.setStrokeWidth(5);
		paint.setColor(Color.WHITE);

		points = new ArrayList<Point>();



		hasStart=false;
	}

	public final void setBitmap(Bitmap bitmap) {
		if (bitmap == null) 
			return;

		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		this.bitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes the view to the bitmap's pixel size whatever the parent asks for; before setBitmap
		// both are 0.
		setMeasuredDimension(bitmapWidth, bitmapHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Requires setBitmap to have run with a non-null bitmap before the first draw.
		canvas.drawBitmap(bitmap, 0, 0, null);

		Point point;
		Integer start = 1;

		// Steps by two: the first point starts the path, each later even index with a following
		// point is the control point of a curve ending at that next point, and an unpaired last
		// point gets a straight line. With 5 points: moveTo p0, quadTo(p2, p3), lineTo p4, and p1
		// is skipped.
		for (int index = 0; index < FreehandCropView.points.size(); index = index + 2) {
			point = FreehandCropView.points.get(index);
			if (null != start) {
				path.moveTo(point.posX, point.posY);
				start = null;
			} else if (index < (points.size() - 1)) {
				Point next = FreehandCropView.points.get(index + 1);
					path.quadTo(point.posX, point.posY, next.posX, next.posY);
			} else {
				endPoint = FreehandCropView.points.get(index);
				path.lineTo(point.posX, point.posY);
			}
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();

		Point point = new Point();
		point.posX=(int)event.getX();
		point.posY = (int) event.getY() - 0;

		if (drawing) {
			// The first touch point is stored and also becomes startPoint.
			if (!hasStart) {
				points.add(point);
			} else {
				// A point near the start appends startPoint itself instead, so the outline closes
				// exactly on its first point.
				if(isNearStart(startPoint, point)) {
					points.add(startPoint);
					drawing=false;
					
					// Needs a live FeatureCutActivity whose layout contains optionLyt.
					FeatureCutActivity.getInstance().findViewById(R.id.optionLyt).setVisibility(View.VISIBLE);
				}else {
					points.add(point);
				}
			}

			if (!hasStart) {
				startPoint = point;
				hasStart=true;
			}
		}
		invalidate();

		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			endPoint=point;
			// Strokes of 12 points or fewer stay open and drawing stays on, so the next touch
			// extends the same outline.
			if (drawing && points.size() > 12) {
				if (!isNearStart(startPoint, endPoint)) {
					drawing=false;
					points.add(startPoint);
					FeatureCutActivity.getInstance().findViewById(R.id.optionLyt).setVisibility(View.VISIBLE);
				}
			}
			invalidate();
		}
		return true;
	}

	/**
	 * Near means a gap of under 3 px on both axes, and only once the list holds at least 10
	 * points. From start (100,100), point (102,98) is near, but (103,100) is not, since 103 - 3 >=
	 * 100.
	 */
	private static boolean isNearStart(Point startPoint, Point pointDraw) {
		int tolerance=3;
	    return !( ((int) (pointDraw.posX-tolerance) >= startPoint.posX) || ((int) (pointDraw.posX+tolerance) <= startPoint.posX) || ((int) (pointDraw.posY-tolerance) >= startPoint.posY) || ((int) (pointDraw.posY+tolerance) <= startPoint.posY)) &&
	            points.size() >= 10;
	}

	/**
	 * Coordinates are whole pixels, because onTouch truncates the event position to int.
	 */
	public class Point {
		public float posX;
		public float posY;
		
		@Override public final String toString() {
	        return posX + ", " + posY ;
	    }
	}

	/**
	 * Clears the points, path and flags so the next touch starts a fresh outline.
	 */
	public final void reset() {
		points.clear();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		drawing = true;
		startPoint = null;
		endPoint = null;
		hasStart = false;
		path.reset();
		invalidate();
	}

}
