/*
 * Lets the user trace a freehand outline over a screen-fitted copy of the session bitmap and cut
 * out the enclosed region. onCreate loads the session bitmap, scales it to the display, sizes the
 * crop container to match, attaches a FreehandCropView and shows a hint dialog, or finishes if the
 * image is unusable. The cut button builds a feathered cut from the view's static point list and
 * previews it in a dialog. That dialog's done button stores the cut in the session and returns
 * RESULT_OK, while its delete button and the retry button clear the outline.
 */
package com.welbeto.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.welbeto.lasso.FreehandCropView;
import com.welbeto.util.BitmapUtils;
import com.welbeto.util.WelbeToSession;
import com.velrenix.ads.AdManager;
import com.velrenix.womensaree.activity.BaseActivity;
import com.menwedding.photosuit.R;

public class FeatureCutActivity extends BaseActivity implements View.OnClickListener {
    FreehandCropView cropView;
    Bitmap sourceBitmap;
    Bitmap resultBitmap;
    RelativeLayout cropLayout;
    private int screenWidth;
    private int screenHeight;
    /**
     * Static handle exposed through getInstance; set in onCreate and cleared in onDestroy.
     */
    static FeatureCutActivity instance;
    private Dialog cropDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_cut_activity);
        instance = this;
        AdManager.showBanner(FeatureCutActivity.this,(LinearLayout)findViewById(R.id.adConatiner));
        cropLayout = (RelativeLayout) findViewById(R.id.cropLyt);
        findViewById(R.id.retryBtn).setOnClickListener(this);
        findViewById(R.id.InnercropBtn).setOnClickListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size must be stored before scaleToScreen runs below, since it fits the bitmap
        // into these bounds.
        try {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception localException) {

        }
        // A null session bitmap becomes null here and falls through to the invalid-image branch,
        // which finishes the activity.
        sourceBitmap = scaleToScreen(WelbeToSession.getInstance().getBitmap(true, true));
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // The container is sized to the scaled bitmap and centred, so the crop view's touch
            // coordinates line up with bitmap pixels; makeCutBitmap relies on this when it replays
            // the points over sourceBitmap drawn at 0,0.
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            l.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            cropLayout.setLayoutParams(l);
            cropView = new FreehandCropView(this);
            cropView.setBitmap(sourceBitmap);
            cropLayout.addView(cropView);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.hint_dialog_title);
            builder.setCancelable(true);
            builder.setMessage(R.string.hint_dialog_message);
            builder.setPositiveButton(R.string.hint_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            Toast.makeText(this, "Image is not valid", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Passes null through unchanged; otherwise scales with BitmapUtils' FIT mode into the stored
     * screen width and height.
     */
    private Bitmap scaleToScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return BitmapUtils.scaleBitmap(bitmap, screenWidth,
                screenHeight, BitmapUtils.ScaleType.FIT);
    }

    /**
     * Returns the most recently created activity held in the static field, or null if onCreate has
     * not yet run or that activity has been destroyed.
     */
    public static FeatureCutActivity getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.InnercropBtn:
                // The previous cut is recycled before a new one replaces it, so repeated presses
                // do not pile up bitmaps.
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }
                resultBitmap = makeCutBitmap(true);
                cropDialog = new Dialog(FeatureCutActivity.this, R.style.aleartDialog);
                cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cropDialog.setContentView(R.layout.feather_dialog);
                ImageView img = (ImageView) cropDialog.findViewById(R.id.img);
                img.setImageBitmap(resultBitmap);

                cropDialog.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cropDialog.cancel();
                        // The cut bitmap is handed to the shared session for the caller, so
                        // resultBitmap is not recycled in onDestroy.
                        WelbeToSession.getInstance().setBitmap(resultBitmap);
                        FeatureCutActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                });
                cropDialog.findViewById(R.id.btnimgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cropDialog.cancel();
                        // Discards the outline so the user can draw again; resultBitmap stays
                        // alive until the next cut press recycles it.
                        cropView.reset();
                        findViewById(R.id.optionLyt).setVisibility(View.GONE);
                    }
                });
                cropDialog.show();
                break;
            case R.id.retryBtn:
                // Clears the traced points and hides the option layout without touching any
                // earlier cut.
                cropView.reset();
                findViewById(R.id.optionLyt).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the cut in two passes on a blank bitmap matching the source's size and config: first
     * the outline is filled as an opaque mask, blurred with a radius of 40 when feather is true,
     * then the source is drawn with SRC_IN. SRC_IN keeps source pixels scaled by the mask's alpha,
     * so the fill colour itself has no effect and the blur softens the cut edge.
     */
    private Bitmap makeCutBitmap(boolean feather) {
        Bitmap resultbitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), sourceBitmap.getConfig());

        Canvas canvas = new Canvas(resultbitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor("#CCCCCD"));
        if (feather) {
            BlurMaskFilter blurFilter = new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(blurFilter);
        }
        // With no recorded points the path stays empty, nothing is masked, and the SRC_IN pass
        // leaves the result fully transparent.
        Path p = new Path();
        for (int i = 0; i < FreehandCropView.points.size(); i++) {
            p.lineTo(FreehandCropView.points.get(i).posX, FreehandCropView.points.get(i).posY);
        }
        canvas.drawPath(p, paint);
        // keep only the source pixels inside the drawn outline
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultbitmap;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap(sourceBitmap);
        // Only clears the static field if it still points at this activity, so destroying an older
        // instance does not wipe a newer one's reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Skips null or already recycled bitmaps, so calling it twice on the same bitmap is harmless.
     */
    private void recycleBitmap(Bitmap bit) {
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
    }

}
