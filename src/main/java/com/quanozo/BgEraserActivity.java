/*
 * Hosts a background-eraser screen: an image is loaded off the main thread, padded with a
 * transparent border, scaled to the drawing area and handed to a MagicEraseView stacked over a
 * tinted preview. Toolbar handlers switch that view between modes 0 to 3 (onMagicErase,
 * onManualErase, onRepair, onViewZoom), and seek bars feed it offset, radius and threshold.
 * onDoneEditing reverses the padding and scaling on the view's final bitmap, masks the unpadded
 * original with it and passes the result through BitmapHolder. The order is fixed: onCreate sizes
 * the canvas, a posted runnable calls loadImage, that method's dialog dismissal calls setupEditor,
 * and the mode and undo handlers act only once eraserView exists.
 */
package com.quanozo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.bramerel.bitmaps.BitmapUtils;
import com.bramerel.bitmaps.MagicEraseView;
import com.bramerel.bitmaps.ZoomTouchListener;
import com.velrenix.ads.AdManager;
import com.velrenix.womensaree.activity.BaseActivity;
import com.menwedding.photosuit.R;

public class BgEraserActivity extends BaseActivity {


    /**
     * Unpadded copy of the loaded image at its loaded size; createRepairPreview draws it and
     * onDoneEditing masks it, so it must be set before either runs.
     */
    public static Bitmap originalBitmap;
    public static Bitmap resultBitmap;
    /**
     * Size of the loaded image before the transparent border is added; onDoneEditing scales the
     * result back to exactly these dimensions.
     */
    public static int imageWidth;
    public static int imageHeight;
    /**
     * Repeating shader built by createRepairPreview from the untinted padded image, scaled to the
     * canvas.
     */
    public static BitmapShader tileShader;
    public static Bitmap tileBitmap;

    /**
     * Starts at 1 and onCreate sets it to 2 before the image load is posted.
     */
    public static int layoutState = 1;
    public Uri imageUri;
    /**
     * Border width in dp; it is converted with BitmapUtils.dpToPx wherever it is used, and the
     * same pixel value must be used when padding and when cropping.
     */
    private final int padding = 40;
    private Bitmap sourceBitmap = null;
    private TextView undoCountText, redoCountText, statusText;
    private ImageButton undoButton, redoButton;
    private RelativeLayout mainLayout, seekContainer;
    private ImageView backgroundImage;
    private MagicEraseView eraserView;
    private ImageView previewView;
    private SeekBar offsetSeekBar, offsetSeekBarAnother, radiusSeekBar, thresholdSeekBar;
    private LinearLayout offsetLayout, thresholdLayout;
    /**
     * Indexes 0 to 3 hold the magic, manual, repair and zoom buttons, in the same order as the
     * MODE values set by the handlers.
     */
    private View[] modeButtons = new View[4];
    private View[] modeBackgrounds = new View[4];
    /**
     * Drawable area: full display width, and display height minus the controls' space; every
     * scaleToFit call in this class targets these bounds.
     */
    private int canvasWidth;
    private int canvasHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_bg_eraser);

        View adView = getLayoutInflater().inflate(R.layout.ads_layout, null, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(adView);

        setupControls();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The canvas height is the display height minus 120 dp of space for the controls.
        int displayHeight = displayMetrics.heightPixels;
        canvasWidth = displayMetrics.widthPixels;
        canvasHeight = displayHeight - BitmapUtils.dpToPx(this, 120);

        // Posting with zero delay defers the tiled background, the circle tile and the image load
        // until after onCreate returns, so loadImage's progress dialog is shown on a window that
        // is already set up.
        layoutState = 2;
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (backgroundImage != null) {
                    backgroundImage.setImageBitmap(BitmapUtils.createTiledBitmap(BgEraserActivity.this, R.drawable.trans_bg_tile, canvasWidth, canvasHeight));
                }
                tileBitmap = BitmapUtils.createCircleBitmap(BgEraserActivity.this, R.drawable.trans_bg_tile);
                loadImage(getIntent().getData());
            }
        }, 0);

        // Sets the tiled background at once as well, so the transparent-area pattern is visible
        // before the posted runnable runs.
        if (backgroundImage != null) {
            backgroundImage.setImageBitmap(BitmapUtils.createTiledBitmap(this, R.drawable.trans_bg_tile, canvasWidth, canvasHeight));
        }

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));

    }

    private void setupControls() {
        seekContainer = (RelativeLayout) findViewById(R.id.seek_container_reltive);
        seekContainer.setVisibility(View.INVISIBLE);
        statusText = new TextView(this);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        thresholdLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        offsetLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        modeButtons[0] = findViewById(R.id.btn_magic_rel);
        modeButtons[1] = findViewById(R.id.btn_man_erase_rel);
        modeButtons[2] = findViewById(R.id.btn_repair_rel);
        modeButtons[3] = findViewById(R.id.btn_zoom_rel);
        offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        offsetSeekBarAnother = (SeekBar) findViewById(R.id.offset_seekbar_another);

        // Shared by both offset bars. A bar position maps to an offset of progress minus 150; for
        // example, setupEditor's position of 225 gives an offset of 75, matching its explicit
        // setOffset(75).
        SeekBar.OnSeekBarChangeListener offsetListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    eraserView.setOffset(progress - 150);
                    eraserView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        offsetSeekBar.setOnSeekBarChangeListener(offsetListener);
        offsetSeekBarAnother.setOnSeekBarChangeListener(offsetListener);

        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (eraserView != null) {
                    // Radius is the bar position plus 2, so position 0 still gives a radius of 2
                    // and setupEditor's position of 18 gives 20.
                    eraserView.setRadius(i + 2);
                    eraserView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        this.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Threshold is applied only when the finger leaves the bar, not on every progress
            // step, because applyThreshold reprocesses the image. A position of 20 gives a
            // threshold of 30. Setting the progress from code does not trigger this, so
            // setupEditor's setProgress(20) alone does not call setThreshold.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    eraserView.setThreshold(seekBar.getProgress() + 10);
                    eraserView.applyThreshold();
                }
            }
        });

        // Consume touches so they don't reach the views below the offset bar
        offsetLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The three erase modes enable erasing and drop the zoom touch listener from mainLayout, so
     * touches reach the eraser view instead of panning or scaling the layout.
     */
    public void onMagicErase(View view) {
        if (this.eraserView != null) {
            selectMode(R.id.btn_magic_rel);
            eraserView.setEraseEnabled(true);
            mainLayout.setOnTouchListener(null);
            eraserView.setMODE(0);
            eraserView.invalidate();
        }
    }

    public void onManualErase(View view) {
        if (this.eraserView != null) {
            selectMode(R.id.btn_man_erase_rel);
            eraserView.setEraseEnabled(true);
            mainLayout.setOnTouchListener(null);
            eraserView.setMODE(1);
            eraserView.invalidate();
        }
    }

    public void onRepair(View view) {
        if (this.eraserView != null) {
            selectMode(R.id.btn_repair_rel);
            eraserView.setEraseEnabled(true);
            mainLayout.setOnTouchListener(null);
            eraserView.setMODE(2);
            eraserView.invalidate();
        }
    }

    /**
     * Zoom mode disables erasing and installs a new ZoomTouchListener on mainLayout, which then
     * receives the touches; setupEditor ends by entering this mode.
     */
    public void onViewZoom(View view) {
        if (this.eraserView != null) {
            eraserView.setEraseEnabled(false);
            ZoomTouchListener zoomTouchListener = new ZoomTouchListener();
            mainLayout.setOnTouchListener(zoomTouchListener);
            selectMode(R.id.btn_zoom_rel);
            eraserView.setMODE(3);
            eraserView.invalidate();
        }
    }

    public void onUndo(View view) {
        if (this.eraserView != null) {
            final ProgressDialog show = ProgressDialog.show(this, "", getString(R.string.wait), true);
            show.setCancelable(false);

            // The undo itself is posted back to the UI thread; the worker thread waits 10 ms and
            // then dismisses the non-cancelable dialog, whether or not an exception was thrown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BgEraserActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                BgEraserActivity.this.eraserView.undo();
                            }
                        });
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    show.dismiss();

                }
            }).start();
        }
    }

    /**
     * Works the same way as onUndo but calls redo on the eraser view.
     */
    public void onRedo(View view) {
        if (this.eraserView != null) {
            final ProgressDialog show = ProgressDialog.show(this, "", getString(R.string.wait), true);
            show.setCancelable(false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BgEraserActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                BgEraserActivity.this.eraserView.redo();
                            }
                        });

                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    show.dismiss();

                }
            }).start();
        }
    }

    /**
     * With no eraser view nothing happens; with a null final bitmap the screen just closes without
     * setting a result.
     */
    public void onDoneEditing(View view) {
        if (eraserView == null) return;
        final Bitmap finalBitmap = eraserView.getFinalBitmap();
        if (finalBitmap != null) {
            try {
                // Reverses the loading steps. For example, if dpToPx(40) returns 80 and the image
                // was 600x800, the view's bitmap is scaled toward 760x960, then 80 px are cut from
                // each side, leaving about 600x800.
                int pad = BitmapUtils.dpToPx(BgEraserActivity.this, padding);
                Bitmap scaledPadded = BitmapUtils.scaleToFit(finalBitmap, imageWidth + pad + pad, imageHeight + pad + pad);
                Bitmap cropped = Bitmap.createBitmap(scaledPadded, pad, pad, scaledPadded.getWidth() - (pad + pad), scaledPadded.getHeight() - (pad + pad));
                // Forces exactly imageWidth x imageHeight, absorbing any rounding from the scale
                // and crop, so the mask lines up pixel for pixel with originalBitmap.
                Bitmap finalScaled = Bitmap.createScaledBitmap(cropped, imageWidth, imageHeight, true);
                // The masked result is stored in resultBitmap and also handed to BitmapHolder
                // before RESULT_OK is set.
                resultBitmap = BitmapUtils.maskBitmap(originalBitmap, finalScaled);
                BitmapHolder.getInstance().setBitmap(resultBitmap);
                setResult(RESULT_OK);

                // Recycling and finish wait one second on the main thread. The intermediate
                // bitmaps and originalBitmap are released then, so they must not be used after
                // this point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recycleBitmap(finalBitmap);
                        recycleBitmap(scaledPadded);
                        recycleBitmap(cropped);
                        recycleBitmap(finalScaled);
                        recycleBitmap(originalBitmap);
                        finish();
                    }
                }, 1000);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(this, "could'n perform operation", Toast.LENGTH_SHORT).show();
            }
        } else {
            finish();
        }
    }

    /**
     * Cancel goes through onBackPressed, so both paths report RESULT_CANCELED.
     */
    public void onCancleEditing(View view) {
        onBackPressed();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request code 224 is passed on as this screen's own RESULT_OK, closing
        // it too.
        if (resultCode == RESULT_OK && requestCode == 224) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Written by the loader thread and read by the dialog's dismiss listener on the main thread to
     * choose between closing and building the editor.
     */
    private boolean loadFailed = false;

    /**
     * Returns early if the activity is already going away, since the posted call from onCreate can
     * run after that. Otherwise the decoding runs on a new thread behind a non-cancelable dialog,
     * and dismissing that dialog is what continues the flow.
     */
    private void loadImage(final Uri fileUri) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        this.imageUri = fileUri;
        loadFailed = false;

        final ProgressDialog show = ProgressDialog.show(this, "", getResources().getString(R.string.wait), true);
        show.setCancelable(false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    if (imageUri != null) {
                        // Decodes with the larger canvas side as the size limit, then resizes with
                        // scaleToFit when the image exceeds the canvas in either dimension or is
                        // smaller in both.
                        sourceBitmap = BitmapUtils.loadScaledBitmap(imageUri, BgEraserActivity.this, canvasWidth > canvasHeight ? canvasWidth : canvasHeight);
                        if (sourceBitmap.getWidth() <= canvasWidth) {
                            sourceBitmap.getHeight();
                            int i = canvasHeight;
                        }
                        if (sourceBitmap.getWidth() > canvasWidth || sourceBitmap.getHeight() > canvasHeight || (sourceBitmap.getWidth() < canvasWidth && sourceBitmap.getHeight() < canvasHeight)) {
                            sourceBitmap = BitmapUtils.scaleToFit(sourceBitmap, canvasWidth, canvasHeight);
                        }
                    } else {
                        // With no URI in the intent, the image is taken from BitmapHolder instead;
                        // a null there is treated as a failed load.
                        sourceBitmap = BitmapHolder.getInstance().getBitmap();
                    }
                    if (sourceBitmap == null) {
                        loadFailed = true;
                    } else {
                        // The copy is made before padding, so originalBitmap and
                        // imageWidth/imageHeight describe the image without its border.
                        originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                        int pad = BitmapUtils.dpToPx(BgEraserActivity.this, padding);
                        imageWidth = sourceBitmap.getWidth();
                        imageHeight = sourceBitmap.getHeight();
                        // Surround the image with a transparent border of pad pixels
                        Bitmap padded = Bitmap.createBitmap(imageWidth + pad + pad, imageHeight + pad + pad, sourceBitmap.getConfig());
                        Canvas canvas = new Canvas(padded);
                        canvas.drawColor(Color.TRANSPARENT);
                        canvas.drawBitmap(sourceBitmap, pad, pad, null);
                        sourceBitmap = padded;
                        // The same fit rule is applied again because the border may push the
                        // padded image past the canvas bounds.
                        if (sourceBitmap.getWidth() > canvasWidth || sourceBitmap.getHeight() > canvasHeight || (sourceBitmap.getWidth() < canvasWidth && sourceBitmap.getHeight() < canvasHeight)) {
                            sourceBitmap = BitmapUtils.scaleToFit(sourceBitmap, canvasWidth, canvasHeight);
                        }
                    }

                    // Every path ends in show.dismiss(), which triggers the dismiss listener below
                    // even when the load failed.
                    Thread.sleep(10);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    loadFailed = true;
                    show.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed = true;
                    show.dismiss();
                }
                show.dismiss();
            }
        }).start();

        // Runs on the main thread after the dialog closes: a failed load finishes the activity,
        // and otherwise the editor views are built from sourceBitmap.
        show.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (loadFailed) {
                    finish();
                } else {
                    setupEditor();
                }
            }
        });
    }

    /**
     * Rebuilds mainLayout from scratch: the layout's scale and translation are reset to identity,
     * its children are removed, then the preview and eraser views are added, with the eraser added
     * last so it draws on top.
     */
    private void setupEditor() {
        eraserView = new MagicEraseView(this);
        previewView = new ImageView(this);
        eraserView.setImageBitmap(sourceBitmap);
        previewView.setImageBitmap(createRepairPreview(sourceBitmap));
        eraserView.setEraseEnabled(false);
        eraserView.setMODE(0);
        eraserView.invalidate();
        // Bar positions and view values are set to match: 225 maps to offset 75 and 18 maps to
        // radius 20, per the listeners in setupControls.
        offsetSeekBar.setProgress(225);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);
        eraserView.setRadius(20);
        eraserView.setOffset(75);
        eraserView.invalidate();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        mainLayout.setTranslationX(0.0f);
        mainLayout.setTranslationY(0.0f);
        mainLayout.removeAllViews();
        mainLayout.addView(previewView);
        mainLayout.addView(eraserView);
        eraserView.invalidate();
        previewView.setVisibility(View.GONE);
        // Both callbacks forward the enabled flag and count to updateUndoRedoButton with the
        // matching icon and views.
        eraserView.setUndoRedoListener(new MagicEraseView.UndoRedoListener() {
            public void onRedoStateChanged(boolean enabled, int count) {
                if (enabled) {
                    BgEraserActivity.this.updateUndoRedoButton(BgEraserActivity.this.redoCountText, count, BgEraserActivity.this.redoButton, R.drawable.redo, enabled);
                } else
                    BgEraserActivity.this.updateUndoRedoButton(BgEraserActivity.this.redoCountText, count, BgEraserActivity.this.redoButton, R.drawable.redo, enabled);
            }

            public void onUndoStateChanged(boolean enabled, int count) {
                if (enabled) {
                    BgEraserActivity.this.updateUndoRedoButton(BgEraserActivity.this.undoCountText, count, BgEraserActivity.this.undoButton, R.drawable.undo, enabled);
                } else {
                    BgEraserActivity.this.updateUndoRedoButton(BgEraserActivity.this.undoCountText, count, BgEraserActivity.this.undoButton, R.drawable.undo, enabled);
                }
            }
        });
        // The source bitmap is recycled here, after being given to both views. This assumes
        // setImageBitmap and createRepairPreview do not keep drawing from this same object.
        sourceBitmap.recycle();
        eraserView.setActionListener(new MagicEraseView.ActionListener() {
            public void onActionChanged(final int action) {
                BgEraserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        int i = action;
                    }
                });
            }

            public void onTouchStateChanged(final int i) {
                BgEraserActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (i == 0) {
                            BgEraserActivity.this.seekContainer.setVisibility(View.GONE);
                        }
                        if (i == 1) {
                            // The tool-size controls are shown while a touch is active and hidden
                            // when it ends.
                            BgEraserActivity.this.seekContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        // Entering zoom mode last overrides the earlier setEraseEnabled(false) and setMODE(0),
        // leaving the editor in mode 3 with the zoom listener attached.
        onViewZoom(null);
    }

    /**
     * Posts to the UI thread so the eraser view's callbacks can call it from any thread; a null
     * icon view or text view is simply skipped.
     */
    public void updateUndoRedoButton(final TextView textView, final int count, final ImageView imageView, final int iconResId, final boolean enabled) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (imageView != null) {
                    imageView.setBackgroundResource(iconResId);
                    imageView.setEnabled(enabled);
                }
                if (textView != null) {
                    textView.setText(String.valueOf(count));
                }
            }
        });
    }

    /**
     * Reads originalBitmap, imageWidth and imageHeight, so it only works after loadImage has set
     * them; the passed bitmap is used only for its pixel config.
     */
    public Bitmap createRepairPreview(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#87ceeb"));
        // The sky-blue fill at alpha 100 of 255 is drawn only over the image area inside the
        // border, tinting the original so repair mode shows where the image was.
        paint.setAlpha(100);
        int pad = BitmapUtils.dpToPx(this, padding);
        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        Bitmap bg = Bitmap.createBitmap(imageWidth + pad + pad, imageHeight + pad + pad, config);
        Canvas canvas = new Canvas(bg);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(originalBitmap, pad, pad, null);
        canvas.drawRect((float) pad, (float) pad, (float) (imageWidth + pad), (float) (imageHeight + pad), paint);
        Bitmap shader = Bitmap.createBitmap(imageWidth + pad + pad, imageHeight + pad + pad, bitmap.getConfig());
        Canvas shaderCanvas = new Canvas(shader);
        shaderCanvas.drawColor(Color.TRANSPARENT);
        shaderCanvas.drawBitmap(originalBitmap, pad, pad, null);
        // The second, untinted padded copy is scaled with the same fitting as the returned
        // preview, so the shader's pixels line up with the eraser view's bitmap.
        tileShader = new BitmapShader(BitmapUtils.scaleToFit(shader, canvasWidth, canvasHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return BitmapUtils.scaleToFit(bg, canvasWidth, canvasHeight);
    }

    /**
     * Requires every entry of modeButtons, eraserView and previewView to be non-null; the handlers
     * call it only after checking eraserView.
     */
    public void selectMode(int id) {
        for (int i = 0; i < this.modeButtons.length; i++) {
            if (this.modeButtons[i].getId() == id) {
                ((RelativeLayout) this.modeButtons[i]).setBackgroundResource(R.drawable.btn_selected);
                if (this.modeBackgrounds[i] != null) {
                    this.modeBackgrounds[i].setBackgroundResource(R.drawable.btn_selected);
                }
            } else {
                ((RelativeLayout) this.modeButtons[i]).setBackgroundResource(R.drawable.btn_unselected);
                if (this.modeBackgrounds[i] != null) {
                    this.modeBackgrounds[i].setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        if (id == R.id.btn_man_erase_rel) {
            offsetLayout.setVisibility(View.VISIBLE);
            thresholdLayout.setVisibility(View.GONE);
        }
        if (id == R.id.btn_magic_rel) {
            // In magic mode the second offset bar is set to match the view's current offset
            // (offset plus 150, the inverse of the listener's mapping); setting it also fires that
            // listener, which writes the same offset back.
            offsetSeekBarAnother.setProgress(eraserView.getOffset() + 150);
            offsetLayout.setVisibility(View.GONE);
            thresholdLayout.setVisibility(View.VISIBLE);
        }
        if (id == R.id.btn_repair_rel) {
            offsetLayout.setVisibility(View.GONE);
            thresholdLayout.setVisibility(View.GONE);
        }
        if (id == R.id.btn_zoom_rel) {
            offsetLayout.setVisibility(View.GONE);
            thresholdLayout.setVisibility(View.GONE);
        }

        if (id == R.id.btn_repair_rel) {
            // The tinted preview is visible only in repair mode.
            previewView.setVisibility(View.VISIBLE);
        } else {
            previewView.setVisibility(View.GONE);
        }
        // For the editing modes the view is given mainLayout's current X scale, so it can adjust
        // for any zoom applied while in zoom mode.
        if (id != R.id.btn_zoom_rel) {
            eraserView.updateScale(mainLayout.getScaleX());
        }
    }


    @Override
    protected void onDestroy() {
        // Releases whatever sourceBitmap still refers to when the screen is destroyed and clears
        // the field.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (eraserView != null && eraserView.progressDialog != null && eraserView.progressDialog.isShowing())
            eraserView.progressDialog.dismiss();

        // BitmapHolder is cleared as the activity is destroyed.
        BitmapHolder.getInstance().clear();
        super.onDestroy();
    }

    /**
     * Skips null and already-recycled bitmaps, so the delayed cleanup in onDoneEditing can pass
     * any of its bitmaps without checking them first.
     */
    private void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) b.recycle();
    }
}
