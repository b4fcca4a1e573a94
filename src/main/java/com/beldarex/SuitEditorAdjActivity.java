/*
 * Editor screen that shows the bitmap from EditorSession in an ImageView, which the user drags
 * with one finger and scales and rotates with two. A sticker layer above the image is kept the
 * same size as the work area. The eraser, square-crop and feature-cut tools receive currentBitmap
 * through shared holders and are started for a result. onActivityResult reads each tool's output
 * back from a holder and makes it the new currentBitmap. Saving renders the whole work view to a
 * bitmap, writes it with ImageSaver and opens the share screen with the saved path. Sticker, text
 * and gallery fragments are added under the tag "text", so back closes them before anything else.
 */
package com.beldarex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welbeto.activity.FeatureCutActivity;
import com.welbeto.util.WelbeToSession;
import com.velrenix.ads.AdManager;
import com.velrenix.ads.ImageSaver;
import com.velrenix.ads.PermissionChecker;
import com.velrenix.ads.ResultBitmapHolder;
import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.ShareActivity;
import com.lanbetec.activity.ImageSelectFragment;
import com.lanbetec.activity.ImageSelectFragment.ImageSelectListener;
import com.lanbetec.util.BitmapDecoder;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.quanozo.BgEraserActivity;
import com.quanozo.BitmapHolder;
import com.quanozo.EraserActivity;
import com.quanozo.EraserState;
import com.menwedding.photosuit.R;
import com.zendebex.SuitBackgroundPanel.UriCallback;
import com.zendebex.SuitEditAdjBottomPanel;
import com.elrivik.StickerLayer;
import com.elrivik.StickersFragment;
import com.elrivik.TextFragment;
import com.view.StickerView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SuitEditorAdjActivity extends BaseActivity implements
		View.OnTouchListener {
	/**
	 * Request codes that onActivityResult uses to tell the returning screens apart.
	 */
	private static final int FILTER_REQUEST = 0;
	private static final int CAMERA_REQUEST = 4;
	private static final int FEATURE_CROP_REQUEST = 5;
	private static final int ERASER_REQUEST = 6;
	private static final int CROPSQR_REQUEST = 7;
	private ImageView imageView;
	private SuitEditAdjBottomPanel bottomPanel;
	private Bitmap currentBitmap;
	private com.google.android.play.core.splitinstall.SplitInstallManager installManager;
	/**
	 * Finger distance when the second pointer went down; a move scales by current distance /
	 * startSpacing.
	 */
	private float startSpacing = 1;
	/**
	 * Angle in degrees between pointers 0 and 1 at the second pointer's down; a move rotates by
	 * the change from it.
	 */
	private float baseRotation = 0;
	private float currentRotation = 0;
	/**
	 * Filled at each second-pointer down; ACTION_MOVE applies rotation only once it is non-null.
	 */
	private float[] pointerCoords = null;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Snapshot of transformMatrix at the start of a gesture; each move rebuilds transformMatrix
	 * from it, so a drag or scale is measured from the gesture's start rather than piling up per
	 * event.
	 */
	private Matrix savedMatrix = new Matrix();
	private Matrix transformMatrix = new Matrix();
	/**
	 * Touch modes: NONE ignores moves, DRAG translates, ZOOM scales and rotates.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int touchMode = NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suit_editor_adj);
		installManager = SplitInstallManagerFactory.create(
				getApplicationContext());

		// topView is static and shared with StickerLayer, so it points at the view of the most
		// recently created editor; onDestroy lets go of this one's.
		StickerLayer.topView = (RelativeLayout) findViewById(R.id.sticker_topView);
		// A press on the sticker layer's empty area deselects every sticker; returning false
		// leaves the event unconsumed so other views can still handle it.
		StickerLayer.topView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					StickerLayer.deselectAll();
				}
				return false;
			}
		});
		// Keeps the sticker layer drawn above the image.
		StickerLayer.topView.bringToFront();
		imageView = (ImageView) this.findViewById(R.id.imageView);
		final StickerView stickerView=(StickerView) findViewById(R.id.sticker_view_bear);

		workView = (FrameLayout) findViewById(R.id.rel_ed_work_view);
		
		workView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The sticker layer's params are changed in place with no setLayoutParams
						// call of their own, so a later layout pass picks up the new size.
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) StickerLayer.topView
								.getLayoutParams();
						params.width = workView.getWidth();
						params.height = workView.getHeight();
						
						FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) stickerView
								.getLayoutParams();
						// setLayoutParams asks for another layout: stop once the sizes match.
						if (params2.width == workView.getWidth() && params2.height == workView.getHeight()) return;
						params2.width = workView.getWidth();
						params2.height = workView.getHeight();
						stickerView.setLayoutParams(params2);
						
						 // imageView gets the same params object as the sticker view, so both
						 // share one width and height.
						 imageView .setLayoutParams(params2);
						
						
						// Runs again whenever the work area's size changes, so setStickerView
						// may be called more than once.
						setStickerView(stickerView);

					}

				});


		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adContainer));

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");

		// The pan/zoom listener is attached only when a usable bitmap exists; without one the
		// image can't be moved.
		currentBitmap = EditorSession.getInstance().getBitmap();
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			imageView.setImageBitmap(currentBitmap);
			imageView.setOnTouchListener(this);
		}

		bottomPanel = (SuitEditAdjBottomPanel) findViewById(R.id.panel_bottommenu);
		ImageButton flipYBtn = (ImageButton) findViewById(R.id.ib_col_flipY);
		flipYBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipHorizontal();
			}
		});

		final ImageButton shareBtn = (ImageButton) findViewById(R.id.ib_col_save);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StickerLayer.deselectAll();
				// saveImage runs only when the permission check returns true.
				if(PermissionChecker.checkStoragePermission(SuitEditorAdjActivity.this, 0))
				saveImage();
				
				
			}
		});
	}

	

	
	private ProgressDialog progressDialog;
	private FrameLayout workView;
	/**
	 * Rendered snapshot of the work view made by saveImage; onDestroy recycles it.
	 */
	private Bitmap workBitmap;
	
	public void saveImage() {
		super.hideStickerControls();
		// Renders the work view into a bitmap on the UI thread and saves it off the UI thread, then
		// opens the share screen.
		new AsyncTask < Void, Void, String >()
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Rendering is done in onPreExecute because drawing views must happen on the UI
				// thread.
				workView.invalidate();
				progressDialog.show();
				try {
					// The bitmap takes the work view's current size; a zero width or height makes
					// createBitmap throw, and the catch below leaves workBitmap null, which ends
					// in the failure toast.
					workBitmap = Bitmap.createBitmap(workView.getWidth(), workView.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(workBitmap);
					workView.draw(canvas);
				} catch (Exception | Error e) {
					workBitmap = null;
				}
			}
			@Override
			protected String doInBackground(Void... voids) {
				try {
					// Any exception or Error, including running out of memory, is caught and leads
					// to a null path, as does a render that failed.
					return ImageSaver.saveBitmap(workBitmap, SuitEditorAdjActivity.this,null);
				} catch (Exception e) {
				} catch (java.lang.Error e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(String string) {
				openShareScreen(string);
			}

			protected void openShareScreen(String string) {
				// super here is the AsyncTask, since this method lives in the anonymous task.
				super.onPostExecute(string);
				progressDialog.dismiss();
				// A null path means nothing was saved: the screen stays for another try.
				if (string == null) {
					Toast.makeText(SuitEditorAdjActivity.this, "could'n perform operation", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent in = new Intent(SuitEditorAdjActivity.this,ShareActivity.class);
                in.putExtra("IMG_PATH", ""+string);
                startActivity(in);


				// The editor is closed once the share screen has been started.
				SuitEditorAdjActivity.this.finish();
			}

		}.execute();
	}

	@Override
	protected void onModuleInstalled(String module) {
		// Any installed module whose name contains "formationfilter" opens the filter screen.
		if (module.contains("formationfilter")) {
			launchFilterActivity();
		}
	}

	private void launchFilterActivity() {
		try {
			// The filter screen is started by class name, so a class that isn't present makes
			// startActivityForResult throw, and the catch below reports it.
			startActivityForResult(new Intent().setClassName(
					getPackageName(),
					"com.formation.filter.activity.FilterActivity"),
					FILTER_REQUEST);
		} catch (Exception e) {
			// Logs the stack trace and the app's code path, then tells the user the launch failed.
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.d("EditorActivity", sw.toString());
			Log.d("EditorActivity", getBaseContext().getPackageCodePath());
			Toast.makeText(this, "Error Launching", Toast.LENGTH_SHORT).show();
		}
	}

	public void openTool(Class<?> classRef) {

		// Each tool gets currentBitmap through its own holder before it starts; the eraser case
		// starts BgEraserActivity and also sets EraserState.sourceBitmap. Any other class does
		// nothing.
		if (classRef == EraserActivity.class) {
			BitmapHolder.getInstance().setBitmap(currentBitmap);
			EraserState.sourceBitmap = currentBitmap;
			startActivityForResult(new Intent(this,
					BgEraserActivity.class), ERASER_REQUEST);
		} else if (classRef == SquareCropActivity.class) {
			BitmapHolder.getInstance().setBitmap(currentBitmap);
			startActivityForResult(new Intent(this, classRef), CROPSQR_REQUEST);

		} else if (classRef == FeatureCutActivity.class) {

			WelbeToSession.getInstance().setBitmap(currentBitmap);

			startActivityForResult(new Intent(this, classRef),
					FEATURE_CROP_REQUEST);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; a cancelled tool leaves currentBitmap and the shown image
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == FILTER_REQUEST) {
				Bitmap bitmap = ResultBitmapHolder.getInstance().getBitmap(true, true);
				onBitmapChanged(bitmap);
			} else if (requestCode == ERASER_REQUEST) {
				Bitmap mask = BitmapHolder.getInstance().getBitmap();
				onBitmapChanged(mask);
			} else if (requestCode == CROPSQR_REQUEST) {
				Bitmap crop = BitmapHolder.getInstance().getBitmap();
				onBitmapChanged(crop);
			} else if (requestCode == CAMERA_REQUEST) {
				// Passes a file URI for the path that openCamera picked to the callback that
				// openCamera stored.
				if(capturedImagePath!=null){
					Uri  uri=Uri.fromFile(new File(capturedImagePath));
					
				if(imagePickCallback!=null)
					imagePickCallback.onUriPicked(uri);
				}
			}else if (requestCode == FEATURE_CROP_REQUEST) {
				// A failure reading the feature-cut result is swallowed, leaving the current image
				// in place.
				try {
					Bitmap crop = WelbeToSession.getInstance().getBitmap(true, true);
					onBitmapChanged(crop);
				} catch (Exception e) {
				}
			}

		}
	}

	private void onBitmapChanged(Bitmap bitmap) {
		// Null or recycled results are ignored. currentBitmap is then set from
		// Bitmap.createBitmap(bitmap) and shown in the image view.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
			currentBitmap = Bitmap.createBitmap(bitmap);
			imageView.setImageBitmap(currentBitmap);
		}
	}

	private void recycleBitmap(Bitmap bitmap) {
		// Accepts null or an already recycled bitmap and does nothing for them.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	@Override
	protected void onBackgroundLoaded(File filePath) {
	
	// Glide decodes the file off the UI thread and hands the bitmap to onResourceReady, which
	// makes it the work view's background.
	Glide.with(getApplicationContext()).asBitmap().load(filePath).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
				setBackgroundBitmap(bitmap);

			}
		});
}
	public void setBackgroundBitmap(Bitmap b){
		applyBackground(new BitmapDrawable(getResources(), b));
	}
	public void applyBackground(Drawable drawable) {
		// A null drawable keeps the current background.
		if (drawable != null) {
			workView.setBackground(drawable);
		}
		
	}

	/**
	 * Output file of the last camera request, read back when CAMERA_REQUEST returns.
	 */
	String capturedImagePath;
	private UriCallback imagePickCallback;

	
	public void openCamera(final UriCallback uriCallback) {
		// The callback is stored before the permission check, so it is set even when the camera
		// doesn't open.
		imagePickCallback=uriCallback;
		if(PermissionChecker.checkCameraPermission(this, 0)){
			try {
				// With external storage mounted the file comes from BitmapDecoder.createImageFile;
				// otherwise it is a current-millis .jpg in the app's external cache dir.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File pictureFile = BitmapDecoder.createImageFile();
					capturedImagePath = pictureFile.getAbsolutePath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
					startActivityForResult(intent, CAMERA_REQUEST);
				} else {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File pictureFile = new File(getExternalCacheDir(),
							String.valueOf(System.currentTimeMillis()) + ".jpg");
					capturedImagePath = pictureFile.getAbsolutePath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
					startActivityForResult(intent, CAMERA_REQUEST);
				}
			} catch (Exception e) {
				// Any failure is only logged, and no camera request is started.
				Log.d("SuitEditorAdj", "openCamera: " + e.getMessage());
			}
		}
	}
	
	public void openGallery(final ImageSelectListener listener) {
		// The top bar is hidden while the picker is shown; onBackPressed shows it again when it
		// removes the fragment.
		findViewById(R.id.top_bar_editor).setVisibility(View.GONE);
		 getSupportFragmentManager().beginTransaction().add(R.id.rel_content, ImageSelectFragment.newInstance(listener),"text").commit();
		
	}
	@Override
	public void onBackPressed() {
		StickerLayer.deselectAll();
		android.support.v4.app.Fragment frag = getSupportFragmentManager().findFragmentByTag("text");
		// An open fragment is closed first, then an open bottom panel; the activity itself only
		// closes when neither is open.
		if(frag !=null){
			getSupportFragmentManager().beginTransaction().remove(frag).commit();
			findViewById(R.id.top_bar_editor).setVisibility(View.VISIBLE);
		}
		else if (!bottomPanel.closePanel()) {
			super.onBackPressed();
		}
	}

	private void flipHorizontal() {
		// currentBitmap is replaced by the flipped result, which is shown only when it isn't null.
		currentBitmap = BitmapDecoder.getInstance().flip(currentBitmap,
				BitmapDecoder.FLIP_HORIZONTAL, true);
		if (currentBitmap != null) {
			imageView.setImageBitmap(currentBitmap);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the saved snapshot and clears the shared EditorSession bitmap.
		recycleBitmap(workBitmap);
		EditorSession.getInstance().clear();
		// Clears topView only if it still points at this activity's layer, so a newer editor's
		// layer is kept.
		if (StickerLayer.topView == findViewById(R.id.sticker_topView))
			StickerLayer.topView = null;
	}

	public void showStickerPanel() {
		// Uses the same "text" tag as the other panels, so onBackPressed finds and removes it.
		getSupportFragmentManager().beginTransaction().add(R.id.rel_content, new StickersFragment(),"text").commit();
		
	}
	public void showTextPanel() {
		
		getSupportFragmentManager().beginTransaction().add(R.id.rel_content, new TextFragment(),"text").commit();
		
	}
	@Override
	public void showRewardedVideoDialog(final boolean disabeled, final StickersFragment.EditorCallback callback) {

	
			// A dialog can't be shown on a finishing or destroyed activity, so nothing is shown
			// then. Yes plays a rewarded video with the callback; No or cancelling only dismisses.
			if (!isFinishing() && !isDestroyed()) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setTitle(R.string.RewardedVideo_watch_title);
				builder.setMessage(R.string.rewarded_video_mesage);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AdManager.showRewardedVideo(SuitEditorAdjActivity.this, callback);

					}
				});
				builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Masking keeps only the action type, so pointer-index bits in ACTION_POINTER_DOWN/UP
		// don't break the switch.
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(transformMatrix);
			startPoint.set(motionEvent.getX(), motionEvent.getY());
			touchMode = DRAG;
			break;

		// Lifting any finger stops all movement until a new ACTION_DOWN, even if one finger stays
		// down.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			touchMode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			startSpacing = spacing(motionEvent);
			// Zoom starts only when the fingers are more than 10 px apart, which keeps the divisor
			// of the scale away from near zero.
			if (startSpacing > 10f) {
				savedMatrix.set(transformMatrix);
				setMidPoint(midPoint, motionEvent);
				touchMode = ZOOM;
			}
			// The rotation base is set even when the fingers are too close to zoom, but rotation
			// is only applied in ZOOM mode.
			pointerCoords = new float[4];
			pointerCoords[0] = motionEvent.getX(0);
			pointerCoords[1] = motionEvent.getX(1);
			pointerCoords[2] = motionEvent.getY(0);
			pointerCoords[3] = motionEvent.getY(1);
			baseRotation = angle(motionEvent);
			break;

		case MotionEvent.ACTION_MOVE:

			if (touchMode == DRAG) {
				transformMatrix.set(savedMatrix);
			// Translation is the finger's offset from where it went down, applied on top of the
			// snapshot.
			transformMatrix.postTranslate(motionEvent.getX() - startPoint.x,
					motionEvent.getY() - startPoint.y);
			}
			else if (touchMode == ZOOM) {
				final float currentSpacing = spacing(motionEvent);
				if (currentSpacing > 10f) {
					transformMatrix.set(savedMatrix);
					// Example: fingers 100 px apart at the start and 150 px now give scale 1.5
					// about the midpoint taken at the second down.
					final float scale = currentSpacing / startSpacing;
					transformMatrix.postScale(scale, scale, midPoint.x,
							midPoint.y);
				}

				// Example: pointers at (100,0) and (0,0) give 0°; moving pointer 0 to (0,100)
				// gives 90°, so the image turns 90° about the current midpoint.
				if (pointerCoords != null && motionEvent.getPointerCount() == 2) {
					currentRotation = angle(motionEvent);
					final float deltaAngle = currentRotation - baseRotation;
					setMidPoint(midPoint, motionEvent);
					transformMatrix.postRotate(deltaAngle, midPoint.x,
							midPoint.y);
				}
			}
			break;
		}

		// The matrix is applied on every event, including down and up, where it is unchanged.
		imageView.setImageMatrix(transformMatrix);

		// Consuming ACTION_DOWN is what makes the later move and up events arrive here.
		return true;
	}

	private float spacing(MotionEvent motionEvent) {
		// Distance between pointers 0 and 1; example (0,0) and (30,40) gives 50. Needs at least
		// two pointers.
		final float deltaX = motionEvent.getX(0) - motionEvent.getX(1);
		final float deltaY = motionEvent.getY(0) - motionEvent.getY(1);
		return (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	private void setMidPoint(PointF pointF, MotionEvent motionEvent) {
		// Average of the two pointers; example (0,0) and (30,40) gives (15,20).
		final float x = motionEvent.getX(0) + motionEvent.getX(1);
		final float y = motionEvent.getY(0) + motionEvent.getY(1);
		pointF.set(x / 2, y / 2);
	}

	private float angle(MotionEvent motionEvent) {
		final double deltaX = (motionEvent.getX(0) - motionEvent.getX(1));
		final double deltaY = (motionEvent.getY(0) - motionEvent.getY(1));
		// atan2 of pointer 0 minus pointer 1, turned into degrees in (-180, 180].
		final double radians = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radians);
	}
	
}
