/*
 * Activity base class that counts starts in the shared AppUtils.activityStartCount, showing an
 * interstitial on alternate starts, and follows on-demand module installs through one listener
 * registered from onResume to onPause. Install progress drives a ProgressDialog, and completed
 * modules reach the onModuleInstalled hook. It also links a StickerView's touch events to showing
 * or hiding sticker borders and icons. Images are fetched with Glide into per-folder caches in
 * internal storage, and a non-empty cached file is reused before the network is consulted. Cached
 * stickers go into the sticker view, and chosen backgrounds and suits go as files to overridable
 * hooks.
 */
package com.velrenix.womensaree.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velrenix.ads.AdManager;
import com.velrenix.ads.AppConfig;
import com.velrenix.ads.AppUtils;
import com.velrenix.ads.CloudBackgroundFragment;
import com.velrenix.ads.StoreLinkTask;
import com.velrenix.ads.SuitFragment;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.menwedding.photosuit.R;
import com.sticker.DrawableSticker;
import com.sticker.Sticker;
import com.sticker.TextSticker;
import com.elrivik.StickersFragment.EditorCallback;
import com.view.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so onResume and onPause rely on onCreate having run first.
     */
    protected SplitInstallManager splitInstallManager;

    /**
     * Null until setStickerView is called; every use checks for null, so stickers and control
     * changes are silently dropped before then.
     */
    private StickerView stickerView;

    /**
     * updateProgress draws only while this is true; the completion and failure branches reset it
     * to false, and nothing in this class sets it to true.
     */
    protected boolean progressEnabled;
    private ProgressDialog progressDialog;

    /**
     * A single instance, so the unregisterListener call in onPause removes the same object that
     * onResume registered.
     */
    private StateListener stateListener = new StateListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // an interstitial is shown on every second activity start
        if (AppUtils.activityStartCount % 2 == 0) {
            AdManager.showInterstitial(this,"");
        }
        AppUtils.activityStartCount = AppUtils.activityStartCount + 1;
        progressDialog = new ProgressDialog(this);
        progressEnabled = false;

        // Uses the application context so the manager is not tied to this activity instance.
        splitInstallManager = SplitInstallManagerFactory.create(getApplicationContext());
    }

    /**
     * Cannot be cancelled and has only a positive button, so it stays until the user taps update.
     * onResume shows it again on each return while the restrict level stays at 1 or more.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.restrict_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                // StoreLinkTask receives the store page URL built from this app's own package
                // name.
                new StoreLinkTask(BaseActivity.this).execute(url);
            }
        });
        builder.create().show();

    }

    /**
     * Yes dismisses the prompt and then starts the rewarded video with the caller's callback, and
     * no only dismisses it.
     */
    public void showRewardedVideoDialog(final boolean checkBox, final EditorCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.RewardedVideo_watch_title);
        builder.setMessage(R.string.rewarded_video_mesage);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                AdManager.showRewardedVideo(BaseActivity.this,callback);
            }
        });
        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing SplitCompat while the base context is attached lets this activity reach code
        // and resources from modules installed at runtime.
        SplitCompat.install(this);
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume and removed in onPause, so install updates only arrive
        // while the activity is in the foreground.
        splitInstallManager.registerListener(stateListener);
        super.onResume();
        if (1 <= AppConfig.getInstance().getRestrictLevel()) {
            showUpdateDialog();
        }
    }

    @Override
    protected void onPause() {
        splitInstallManager.unregisterListener(stateListener);
        super.onPause();
    }

    /**
     * The switch reads the session-wide status inside the loop, so each branch runs once per
     * module name. A session with two modules calls onModuleInstalled twice, once with each name.
     */
    class StateListener implements SplitInstallStateUpdatedListener {

        @Override
        public void onStateUpdate(SplitInstallSessionState state) {
            for (String moduleName : state.moduleNames()) {
                // status codes reported by the install session
                switch (state.status()) {

                    case 2:
                    case 4:
                        // These two statuses refresh the percentage shown in the dialog.
                        updateProgress(state);
                        break;

                    case 5: {
                        // On API 26 (O) and above, SplitInstallHelper.updateAppInfo runs before
                        // the hook so the new module's content is visible to the app.
                        if (Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
                            Log.d("angnuo_test", String.valueOf(Build.VERSION.SDK_INT));
                            SplitInstallHelper.updateAppInfo(getApplicationContext());
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressEnabled = false;
                        }
                        // Posted through runOnUiThread so a subclass hook can touch views
                        // whichever thread delivered the update.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onModuleInstalled(moduleName);
                            }
                        });
                    }

                    break;

                    case 6:
                        // A failure is only logged and the dialog is closed; no retry is made and
                        // the hook is not called.
                        Log.e("EditorActivity", "Error " + state.errorCode() + " for module " + moduleName);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressEnabled = false;
                        }
                        break;

                    case 8:
                        try {
                            // This status carries a resolution intent that the user must confirm.
                            // It is launched without a request code for a result, and a send
                            // failure is only printed.
                            startIntentSender(state.resolutionIntent().getIntentSender(), null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void updateProgress(SplitInstallSessionState state) {
        // When progressEnabled is false the update is ignored entirely, so no dialog appears.
        if (progressEnabled) {
            // Non-cancellable so the user cannot close the dialog mid-install; the completion and
            // failure branches of the listener dismiss it.
            progressDialog.setCancelable(false);
            // The percentage is downloaded * 100 / total bytes, computed in long so the multiply
            // cannot overflow int. For example, 30 and 120 give 25%. Integer division truncates,
            // so 119 of 120 reads 99%.
            progressDialog.setMessage("Please wait..."
                    + (state.bytesDownloaded() * 100L / state.totalBytesToDownload()) + "%");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    protected void onModuleInstalled(String moduleName) {

    }

    /**
     * Public entry point to the same hide logic used when a touch lands outside every sticker.
     */
    public void hideStickerControls() {
        hideStickerBorderAndIcons();
    }

    public void setStickerView(StickerView stickerView) {
        Log.i("BaseActivity", "beardView initialise");
        this.stickerView = stickerView;
        // Adding or clicking a sticker turns on the border and control icons, and touching outside
        // any sticker turns both off. Each other gesture callback just passes the sticker to
        // onStickerTouched.
        this.stickerView.setStickerListener(new StickerView.StickerListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                BaseActivity.this.stickerView.setShowBorder(true);
                BaseActivity.this.stickerView.setShowIcons(true);
                onStickerTouched(sticker);
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                BaseActivity.this.stickerView.setShowBorder(true);
                BaseActivity.this.stickerView.setShowIcons(true);
                onStickerTouched(sticker);
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                }
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                onStickerTouched(sticker);
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                onStickerTouched(sticker);
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                onStickerTouched(sticker);
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                onStickerTouched(sticker);
            }

            @Override
            public void onOutsideTouched() {
                hideStickerBorderAndIcons();
            }
        });
    }

    private void onStickerTouched(Sticker sticker) {
        if (sticker instanceof DrawableSticker) {
        }
    }

    private void hideStickerBorderAndIcons() {
        if (stickerView != null) {
            stickerView.setShowIcons(false);
            stickerView.setShowBorder(false);
        }
    }

    /**
     * The folder sits under the app's internal files directory. The path string is returned
     * whether or not mkdirs succeeded, so callers find out about a failure only when file
     * operations fail.
     */
    protected String getOrCreateDir(String directoryName) {
        String path = getFilesDir().getAbsolutePath() + File.separator + directoryName;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public void loadCachedImage(String folderName, String baseUrl, String imageName) {
        Log.i("BaseActivity", "addPathToView");
        // Slashes are removed only from the local file name. For "cat/a.png" the cache file is
        // "cata.png", while the download URL still uses baseUrl + "cat/a.png".
        String fileName = imageName.replace("/", "");
        final String dirPath = getOrCreateDir(folderName);
        final File file = new File(dirPath, fileName);
        // A file already in the cache is used without any network check. Only a cache miss needs
        // connectivity; the empty file that a failed download leaves is a miss.
        if (file.isFile() && file.length() > 0) {
            loadStickerFromFile(file);
        } else {
            if (isNetworkAvailable(this)) {
                try {
                    // Creates the empty placeholder before the download starts. If the download
                    // never completes, the file stays at zero length and the next call treats it
                    // as a miss.
                    file.createNewFile();
                    // Only onResourceReady is overridden, so a failed download reaches no handler
                    // and the caller gets no sticker and no message.
                    Glide.with(getApplicationContext()).asBitmap().load(baseUrl + imageName).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                                // PNG is lossless, so Android ignores the quality value of 90
                                // here.
                                resource.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                // The sticker is loaded from the file just written rather than
                                // from the bitmap in memory, so the cached copy and the displayed
                                // sticker come from the same file.
                                loadStickerFromFile(file);
                            } catch (FileNotFoundException e) {
                                Log.d("BaseActivity", "File not found: " + e.getMessage());
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Shown only on a cache miss with no active network; a cached file is still used
                // offline.
                Toast.makeText(this, "please connect to internet!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadStickerFromFile(File file) {
        try {
            Glide.with(getApplicationContext()).asBitmap().load(file).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    addStickerToView(resource);
                }
            });
        } catch (Exception ex) {
            // Deletes the cached file only when starting the Glide request throws. A decode
            // failure reported later leaves the file in place.
            file.delete();
        }
    }

    public void addStickerToView(Bitmap bitmap) {
        Log.i("BaseActivity", "addStickerToView");
        DrawableSticker drawableSticker = new DrawableSticker(new BitmapDrawable(getResources(), bitmap));
        if (stickerView != null) {
            // Bitmaps that arrive before setStickerView has been called are dropped.
            stickerView.addSticker(drawableSticker);
        }
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any reported active network counts, and whether it is actually connected is not checked.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    public void showTextFragment() {
        // The fragment is added over R.id.rel_content rather than replacing it, and it is not put
        // on the back stack. showSuitFragment uses the same "text" tag.
        getSupportFragmentManager().beginTransaction().add(R.id.rel_content, CloudBackgroundFragment.newInstance(new CloudBackgroundFragment.OnBackgroundSelectedListener() {
            @Override
            public void onBackgroundSelected(String baseUrl, String directory) {
                // The listener's directory argument becomes the image name, so it is both the URL
                // suffix and, with slashes removed, the cached file name.
                loadBackgroundImage(baseUrl, directory);
            }
        }), "text").commit();
    }

    public void showSuitFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.rel_content, SuitFragment.newInstance(new SuitFragment.SuitListener() {
            @Override
            public void onSuitSelected(String baseUrl, String directory) {
                loadSuitImage(baseUrl, directory);
            }
        }), "text").commit();
    }

    /**
     * Same cache-then-download flow as loadCachedImage, but it uses the "backgrounddb" folder and
     * passes the file to onBackgroundLoaded instead of adding a sticker.
     */
    private void loadBackgroundImage(String baseUrl, String imageName) {
        String fileName = imageName.replace("/", "");
        final String dirPath = getOrCreateDir("backgrounddb");
        final File file = new File(dirPath, fileName);
        if (file.isFile() && file.length() > 0) {
            onBackgroundLoaded(file);
        } else {
            if (isNetworkAvailable(this)) {
                try {
                    file.createNewFile();
                    Glide.with(getApplicationContext()).asBitmap().load(baseUrl + imageName).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                                resource.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                onBackgroundLoaded(file);
                            } catch (FileNotFoundException e) {
                                Log.d("BaseActivity", "File not found: " + e.getMessage());
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "please connect to internet!!!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Same cache-then-download flow, but it uses the "suitdb" folder and passes the file to
     * onSuitLoaded.
     */
    private void loadSuitImage(String baseUrl, String imageName) {
        String fileName = imageName.replace("/", "");
        final String dirPath = getOrCreateDir("suitdb");
        final File file = new File(dirPath, fileName);
        if (file.isFile() && file.length() > 0) {
            onSuitLoaded(file);
        } else {
            if (isNetworkAvailable(this)) {
                try {
                    file.createNewFile();
                    Glide.with(getApplicationContext()).asBitmap().load(baseUrl + imageName).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                                resource.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                onSuitLoaded(file);
                            } catch (FileNotFoundException e) {
                                Log.d("BaseActivity", "File not found: " + e.getMessage());
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "please connect to internet!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Empty hook. It runs with a cached file that is non-empty on a cache hit, or once the
     * downloaded bitmap has been written to it.
     */
    protected void onBackgroundLoaded(File file) {

    }

    /**
     * Empty hook with the same timing as onBackgroundLoaded, used for the suit cache.
     */
    protected void onSuitLoaded(File file) {

    }
}
