/*
 * Runs the photo-suit editing screen. A user photo is loaded into the SuitView and reshaped by
 * other screens: cut-paste, face crop, feature cut, background eraser, gallery picker, camera,
 * image cropper and a filter module. Tools opened through startTool get the current suit bitmap
 * through a static holder and are launched with startActivityForResult under their own request
 * code. onActivityResult matches that code, reads the result back and hands it to the SuitView.
 * Photo decoding runs on a worker thread and is applied on the UI thread. The sticker, text and
 * gallery panels share one fragment tag, which onBackPressed removes before it falls back to the
 * bottom panel and an exit confirmation.
 */
package com.velrenix.womensaree.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cutpaste.activity.CutPasteActivity;
import com.cutpaste.data.CutPasteSession;
import com.beldarex.EditorSession;
import com.beldarex.SuitEditorAdjActivity;
import com.facecrop.activity.FaceCropActivity;
import com.facecrop.data.FaceCropSession;
import com.welbeto.activity.FeatureCutActivity;
import com.welbeto.util.WelbeToSession;
import com.velrenix.ads.AdManager;
import com.velrenix.ads.AppUtils;
import com.velrenix.ads.ResultBitmapHolder;
import com.lanbetec.activity.ImageSelectAcivity;
import com.lanbetec.activity.ImageSelectFragment;
import com.lanbetec.util.BitmapDecoder;
import com.quanozo.BgEraserActivity;
import com.quanozo.BitmapHolder;
import com.quanozo.EraserActivity;
import com.quanozo.EraserState;
import com.menwedding.photosuit.R;
import com.zendebex.BottomPanel;
import com.zendebex.SuitBackgroundPanel;
import com.elrivik.StickerLayer;
import com.elrivik.StickersFragment;
import com.elrivik.TextFragment;
import com.elrivik.StickersFragment.EditorCallback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.view.SuitView;
import com.widgets.VerticalSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class EditorActivity extends BaseActivity
{
    private BottomPanel bottomPanel;


    ImageView galleryButton;
    /**
     * Absolute path of the file the camera app is asked to write. It is set in openCamera and read
     * back when the request code 6 result arrives.
     */
    String cameraImagePath;
    private ImageButton flipXButton,saveButton;

    private SuitView suitView;
   private android.support.v7.app.AlertDialog exitDialog;

    /**
     * The last decoded photo handed to suitView. This activity owns it and recycles it when a
     * newer decode replaces it or in onDestroy.
     */
    private Bitmap inputBitmap;
    /**
     * The rendering of the suit view made by takeSnapshotAndAdjust. It stays null when drawing
     * fails, and onDestroy recycles it.
     */
    private Bitmap snapshot;
    private ProgressDialog progressDialog;
    /**
     * The callback passed to openCamera. It receives the file Uri of the captured photo.
     */
    private SuitBackgroundPanel.UriCallback cameraListener;

    int requestCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.editor_activity);
        AdManager.showRewardedVideo(this, null);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        bottomPanel = findViewById(R.id.panel_bottommenu);
        suitView = findViewById( R.id.suitView );
        bottomPanel.setSuitView(suitView);

        setStickerView(suitView.getStickerView());

        flipXButton = findViewById( R.id.ib_col_flipX );
        flipXButton.setVisibility(View.VISIBLE);
        flipXButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View view )
            {

              suitView.flipSuit();

            }
        } );

        // The button with the flipY id opens the image picker. The chosen photo comes back under
        // request code 5 and is decoded by loadImage.
        galleryButton = findViewById( R.id.ib_col_flipY );


        galleryButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View view )
            {
                Intent intent = new Intent(EditorActivity.this, ImageSelectAcivity.class);
                startActivityForResult(intent, 5  );

            }
        } );


       saveButton = findViewById( R.id.ib_col_save );
        saveButton.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View view ) {
                // Stickers are deselected first, so the snapshot is taken with no sticker in the
                // selected state.
                StickerLayer.deselectAll();

                takeSnapshotAndAdjust();
            }
        } );




        // A photo passed in the launching intent is decoded and shown at once, and is also sent to
        // the cropper. The cropped result returns through onActivityResult and goes through
        // loadImage again, which replaces and recycles the first decode.
        if(getIntent()!=null) {
            if (getIntent().getData() != null) {
                loadImage(getIntent().getData());
                cropImage(getIntent().getData());

            }


        }

        loadDefaultSuit();
        // The exit dialog is built once here and kept, and onBackPressed toggles it. "No" is the
        // positive button and "Yes" the neutral one, so only the neutral button finishes the
        // activity.
        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        builder.setMessage("Are you sure to go back?");
        builder.setCancelable(true);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        }).setNeutralButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();

            }
        });

        exitDialog=builder.create();

        // Progress is set to the maximum now and again after 1.5 seconds. With a maximum of 100
        // the listener computes a distance of 0, so neither call changes the suit height.
        VerticalSeekBar seekBar = findViewById(R.id.suitHeight_SeekBar);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(100);

            }
        },1500);

        seekBar.setProgress(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar is vertical and reversed: p is the distance from the maximum, and steps
                // of 0 or 1 leave the height unchanged. With max 100 and progress 90, p is 10,
                // halved to 5 and scaled to 50.
                int p = seekBar.getMax() - progress;
                if (p>1) {
                    p = p / 2;
                    p *= 10;
                    suitView.setSuitHeight(p);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }


    /**
     * Starts the cropper library's activity for the Uri. Its result comes back to onActivityResult
     * under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void cropImage(Uri uri) {
                CropImage.activity(uri)
                .start(EditorActivity.this);

    }

    /**
     * Decodes the Uri on a new thread and swaps the result in on the UI thread, unless the
     * activity is finishing by then. A null decode is dropped, which leaves the current input and
     * the view untouched.
     */
    private void loadImage(final Uri imagePath)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                System.gc();
                // The decode is bounded by the screen size held in AppUtils, so the bitmap stays
                // near display size.
                final Bitmap decoded = BitmapDecoder.getInstance().decode(EditorActivity.this,imagePath, AppUtils.screenWidth, AppUtils.screenHeight);
              if(decoded!=null)
              {
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          if(!isFinishing())
                          {
                              // The previous input is recycled here, on the UI thread that hands the
                              // inputs to the view, so a second load never recycles one in use.
                              if(inputBitmap!=null&&!inputBitmap.isRecycled())inputBitmap.recycle();
                              inputBitmap=decoded;
                              if(inputBitmap!=null) {
                                  suitView.setSuitInputBitmap(inputBitmap);
                              }
                          }
                      }
                  });
              }
            }
        }).start();
    }



    private void loadDefaultSuit()
    {
        try {
           // list returns bare names from the assets suits folder, so the chosen name is joined
           // back to "suits/". Index 6 picks the seventh name.
           String spath  = getAssets().list("suits")[6];
            suitView.loadBackground( "suits/" + spath);
        }
        catch (IOException e)
        {
            // A failure to list the assets is only printed, and no background is loaded.
            e.printStackTrace();
        }

    }

      /**
       * Starts one of four editing tools. Before each launch the current suit bitmap goes into
       * that tool's static holder. The request code chosen here (1, 3, 4 or 7) lets
       * onActivityResult read the result back from the same holder. Any other class passed in
       * starts nothing.
       */
      public void startTool(Class<?> cls) {

        if(cls==CutPasteActivity.class) {
            CutPasteSession.setBitmap(suitView.suitBitmap);
            startActivityForResult(new Intent(this, cls),1  );
        }else
        if(cls==FaceCropActivity.class) {
            FaceCropSession.setBitmap(suitView.suitBitmap);
            startActivityForResult(new Intent(this, cls), 3 );
        }else if (cls==FeatureCutActivity.class)

        {
            WelbeToSession.getInstance().setBitmap(suitView.suitBitmap);
            startActivityForResult(new Intent(this, cls),4 );
        }
        else if(cls==EraserActivity.class)

        {
            // The eraser gets both the original bitmap and the current suit bitmap. The class
            // launched is BgEraserActivity, not the EraserActivity that was passed in.
            EraserState.originalBitmap = suitView.originalBitmap;
            EraserState.suitBitmap=suitView.suitBitmap;
            BitmapHolder.getInstance().setBitmap(suitView.suitBitmap);
            startActivityForResult(new Intent(this, BgEraserActivity.class), 7);
        }



    }

    /**
     * The filter screen opens only for an installed module whose name contains "formationfilter".
     */
    @Override
    protected void onModuleInstalled(String moduleName)
    {
        if ( moduleName.contains( "formationfilter" ) )
            openFilterApp();
    }

    private void openFilterApp()
    {
        try
        {
            // The filter activity is addressed by class name inside this app's own package.
            // Request code 0 brings its bitmap back through ResultBitmapHolder.
            Intent intent = new Intent()
                    .setClassName(createPackageContext(this.getPackageName(), 0).getPackageName(),
                            "com.formation.filter.activity.FilterActivity" );
            startActivityForResult( intent,0 );

        }
        catch ( Exception e )
        {
            // A launch failure is logged with its full stack trace and the APK path, then a short
            // toast is shown.
            StringWriter sw = new StringWriter();
            e.printStackTrace( new PrintWriter( sw ) );
            Log.d( "EditorActivity", sw.toString() );
            Log.d( "EditorActivity", getBaseContext().getPackageCodePath() );
            Toast.makeText( this, "Error Launching", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Back closes one thing at a time. First goes an open fragment tagged "text", and the top bar
     * is restored. Otherwise bottomPanel.closePanel gets a chance. Only when that returns false is
     * the exit dialog shown, or dismissed if it is already up.
     */
    @Override
    public void onBackPressed()
    {
        StickerLayer.deselectAll();


        Fragment fragment = getSupportFragmentManager().findFragmentByTag("text");

        if (fragment != null) {

            getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            findViewById(R.id.top_bar_ac).setVisibility(View.VISIBLE);
        } else if (!bottomPanel.closePanel()) {

            if (exitDialog != null) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                } else {
                    exitDialog.show();
                }
            }


        }

    }

    /**
     * Asks before playing a rewarded video. The callback reaches AdManager only when "yes" is
     * chosen; "no" just dismisses the dialog.
     */
    @Override
    public void showRewardedVideoDialog(boolean show, final EditorCallback callback)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.RewardedVideo_watch_title);
        builder.setMessage(R.string.rewarded_video_mesage);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                AdManager.showRewardedVideo(EditorActivity.this, callback);
            }
        });
        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Routes each returned result to the SuitView by request code. Codes 0, 1, 3 and 7 replace the
     * suit input bitmap, and 4 uses setSuitInputBitmapOnWelbeTo. Code 5 decodes a picked photo,
     * and 6 forwards the camera file to cameraListener. The cropper's result is checked separately
     * after the switch.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        switch ( requestCode )
        {
            case 0: {
                if ( resultCode == RESULT_OK )
                {
                    Bitmap bitmap = ResultBitmapHolder.getInstance().getBitmap(true,true);
                    if ( bitmap != null )
                        suitView.setSuitInputBitmap(bitmap );
                }
                else
                    Toast.makeText( this, "you have canceled", Toast.LENGTH_SHORT ).show();
                break;
            }
            case 1: {
                if ( resultCode == RESULT_OK )
                {
                    Bitmap bitmap = CutPasteSession.getBitmap();
                    suitView.setSuitInputBitmap(bitmap );
                }
                else
                    Toast.makeText( this, "you have canceled", Toast.LENGTH_SHORT ).show();
                break;
            }
            case 3: {
                if ( resultCode == RESULT_OK )
                {

                    Bitmap bitmap = FaceCropSession.getBitmap();

                        suitView.setSuitInputBitmap(bitmap );

                }
                else
                    Toast.makeText( this, "you have canceled", Toast.LENGTH_SHORT ).show();
                break;
            }

            case 4: {
                if ( resultCode == RESULT_OK )
                {
                   Bitmap cutBitmap = WelbeToSession.getInstance().getBitmap(true,true);
                    suitView.setSuitInputBitmapOnWelbeTo(cutBitmap);

                }
                else
                    Toast.makeText( this, "you have canceled", Toast.LENGTH_SHORT ).show();
                break;
            }
            case 5: {
                if ( resultCode == RESULT_OK)
                {
                    // The picker returns the chosen image as the intent data. Without it, nothing
                    // changes.
                    if(data!=null&&data.getData()!=null)
                    {
                        loadImage(data.getData());
                    }
                }
                break;

            } case 6: {
                // The camera wrote into the file chosen in openCamera, so the Uri is rebuilt from
                // cameraImagePath and not read from data. Any exception in this block is caught
                // and ignored.
                try {
                    if (resultCode == RESULT_OK&&cameraImagePath!=null) {
                        File imgFile = new File(cameraImagePath);
                        Uri path = Uri.fromFile(imgFile);
                        if (cameraListener != null) {
                            cameraListener.onUriPicked(path);
                        }
                    } else {
                        Toast.makeText(this, "RESULT!=RESULT_OK", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                }
                break;
            }
            case 7: {
                if ( resultCode == RESULT_OK)
                {

                    // The eraser's output comes back through the same BitmapHolder that startTool
                    // filled.
                    Bitmap cutBitmap = BitmapHolder.getInstance().getBitmap();
                    suitView.setSuitInputBitmap(cutBitmap);
                }

                break;
            }

        }

        // 203: result of the image cropper, 204: cropper error result
        if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            try {
                // getActivityResult reads the cropper's result from the returned intent. On
                // success, the cropped file's Uri is decoded the same way as a gallery pick.
                CropImage.ActivityResult res = CropImage.getActivityResult(data);

                if (resultCode == RESULT_OK) {

                    loadImage(res.getUri());


                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                    res.getError();

                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Entry point for the eraser. startTool swaps in BgEraserActivity under request code 7.
     */
    public void openEraser() {
        startTool(EraserActivity.class);

    }

    /**
     * Glide decodes the background file asynchronously. The result is applied only if the view
     * exists and the activity is not finishing by the time it arrives.
     */
    @Override
    protected void onBackgroundLoaded(File bgFile)
    {
    Glide.with( getApplicationContext() ).asBitmap().load( bgFile ).into( new SimpleTarget<Bitmap>()
        {

            @Override
            public void onResourceReady( Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition )
            {
                if ( suitView != null && !isFinishing() )
                {
                    suitView.setSuitViewBackGround( resource );
                }
            }


        } );

    }

    /**
     * Adds the sticker panel under the shared "text" tag, so back removes it. Unlike the text and
     * gallery panels, this one leaves the top bar visible.
     */
    public void showStickerPanel() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rel_content, new StickersFragment(), "text")
                .commit();
    }

    /**
     * Uses the same "text" tag as the other panels, so onBackPressed finds whichever panel is
     * open. Unlike the others, this panel commits with commitAllowingStateLoss().
     */
    public void showTextPanel() {
        findViewById(R.id.top_bar_ac).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rel_content, new TextFragment(), "text")
                .commitAllowingStateLoss();
    }

    /**
     * Shows the in-screen image picker under the "text" tag and hides the top bar. onBackPressed
     * shows the bar again when it removes the fragment.
     */
    public void showGallery(ImageSelectFragment.ImageSelectListener listener) {
        findViewById(R.id.top_bar_ac).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rel_content, ImageSelectFragment.newInstance(listener), "text")
                .commit();
    }

    /**
     * Asks a camera app to save a full-size photo into a newly created file. The file path and the
     * callback are kept in fields, and the request code 6 result is resolved from them. Nothing
     * starts when external storage is not mounted, and any failure is only logged.
     */
    public void openCamera(SuitBackgroundPanel.UriCallback callback) {
        cameraListener=callback;

        try {
            String state;

            state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imgFile = BitmapDecoder.createImageFile();
                cameraImagePath = imgFile.getAbsolutePath();

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));

                startActivityForResult(intent, 6);


            }
        }catch (Exception e){
            Log.d("EditorActivity", "openCamera: "+e.getMessage());
        }

    }

    /**
     * Works like onBackgroundLoaded, but the decoded suit file becomes the view's source bitmap.
     */
    @Override
    protected void onSuitLoaded(File suitFile)
    {
        Glide.with( getApplicationContext() ).asBitmap().load( suitFile ).into( new SimpleTarget<Bitmap>()
        {

            @Override
            public void onResourceReady( Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition )
            {
                if ( suitView != null && !isFinishing() )
                {
                    suitView.setSourceBitmap( resource );
                }
            }


        } );
    }

    /**
     * Frees the decoded photo and the snapshot. The check against sticker_topView clears the
     * static reference only while it still points at this screen's view, so a view set by another
     * screen is kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap(inputBitmap);
        recycleBitmap(snapshot);
        // The static sticker layer lets go of this screen's view.
        if (StickerLayer.topView == findViewById(R.id.sticker_topView))
            StickerLayer.topView = null;
        System.gc();
    }
    /**
     * Null and already-recycled bitmaps are skipped, so either field can be passed at any time.
     */
    private void recycleBitmap(Bitmap bmp) {
        if(bmp != null&& !bmp.isRecycled()) bmp.recycle();

    }

    /**
     * Draws the whole suit view into an ARGB_8888 bitmap on the UI thread, stores it in
     * EditorSession, then opens SuitEditorAdjActivity. The progress dialog stays up until then.
     */
    public void takeSnapshotAndAdjust()
    {
        // Called before the task starts, so the controls are already hidden when the view is
        // drawn.
        super.hideStickerControls();
        // The drawing happens in onPreExecute on the UI thread, and doInBackground does nothing.
        // onSnapshotDone therefore always receives a null path and judges success only by whether
        // snapshot was set.
        new AsyncTask()
        {
            @Override
            protected Object doInBackground( Object[] params )
            {
                return null;
            }

            @Override
            protected void onPostExecute( Object o )
            {
                onSnapshotDone((String)o);
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressDialog.show();
                suitView.getView().invalidate();
                // Views are drawn only on the UI thread.
                createSnapshot();
            }
            protected String createSnapshot( Void... params )
            {
                try
                {

                    // The bitmap matches the view's current size. A zero width or height makes
                    // createBitmap throw, and the catch turns that into a null snapshot.
                    snapshot = Bitmap.createBitmap( suitView.getView()
                            .getWidth(), suitView.getView().getHeight(), Bitmap.Config.ARGB_8888 );

                    Canvas canvas = new Canvas(snapshot);

                    suitView.getView().draw(canvas);



                // The intent started later carries no extras, so the snapshot reaches the next
                // screen only through EditorSession.
                EditorSession.getInstance().setBitmap(snapshot);



                }
                catch ( Exception | Error e )
                {
                    // Error is caught as well, so an OutOfMemoryError from a large bitmap also
                    // ends as a null snapshot and a toast, not a crash.
                    snapshot = null;
                }
                return null;
            }

            protected void onSnapshotDone(String snapshotPath)
            {
                super.onPostExecute(snapshotPath);
                progressDialog.dismiss();
                // A failed draw leaves snapshot null. The progress dialog is already dismissed, so
                // only the toast is shown and no screen opens.
                if ( snapshot == null )
                {
                    Toast.makeText( EditorActivity.this, "could'n perform operation", Toast.LENGTH_SHORT ).show();
                    return;
                }
                Intent intent=new Intent(EditorActivity.this,SuitEditorAdjActivity.class);




                startActivity(intent);


            }
        }.execute(new Void[0]);
    }
}
