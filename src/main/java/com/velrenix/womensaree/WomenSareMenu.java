/*
 * Runs the main menu screen: it shows a banner, cross-fades the background through the image files
 * under the assets folder suits, and wires buttons to pick a photo, open FolderActivity, rate the
 * app or share it. A gallery pick or a camera capture written to imagePath comes back through
 * onActivityResult under request code 4 or 3, and the image Uri is handed to EditorActivity as
 * intent data. onCreate also fetches Firebase Remote Config, copies the values into the AppConfig
 * singleton and may then show an update prompt. Back presses toggle an exit dialog that onCreate
 * builds. The isPaused flag, set in onResume and onPause, gates the slideshow loop.
 */
package com.velrenix.womensaree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrenix.ads.AdManager;
import com.velrenix.ads.AppConfig;
import com.velrenix.ads.AppUtils;
import com.velrenix.ads.PermissionChecker;
import com.velrenix.ads.StoreLinkTask;
import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.velrenix.womensaree.activity.FolderActivity;
import com.lanbetec.activity.ImageSelectAcivity;
import com.lanbetec.util.BitmapDecoder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.menwedding.photosuit.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WomenSareMenu extends BaseActivity {
    public static final String TAG = "WomenSareMenu";
    private android.support.v7.app.AlertDialog exitDialog;


    /**
     * Screen size in pixels, read once in onCreate from the display metrics.
     */
    private int screenWidth, screenHeight;
    /**
     * Absolute path the camera is asked to write to; openCamera sets it and it is read when
     * request code 3 returns.
     */
    String imagePath;
    private int index=0;
    /**
     * Asset paths of the slideshow images, each prefixed with "suits/", rebuilt on every
     * startSuitSlideshow call.
     */
    private String[] suitPaths ;
    private boolean enabled=true;
    /**
     * Starts true and is flipped in onResume and onPause; while it is true a slideshow step
     * returns without drawing or rescheduling.
     */
    private boolean isPaused=true;
    /**
     * Obtained in onCreate; fetchRemoteConfig and showUpdateAvailableDialog both read it.
     */
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_women_saree_menu);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adContainer));
        AppUtils.init(this);
        remoteConfig= com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Runtime permissions exist only from API 23, so this up-front request is skipped on older
        // releases; each action still runs its own permission check later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionChecker.requestPermissions(this, 1);
        }


        startSuitSlideshow();
        ((RelativeLayout) findViewById(R.id.btnStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });
        ((RelativeLayout) findViewById(R.id.btnFolder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WomenSareMenu.this, FolderActivity.class));
            }
        });
        ((RelativeLayout) findViewById(R.id.btnRateUs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the store page link from this package name and hands it to StoreLinkTask.
                String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                new StoreLinkTask(WomenSareMenu.this).execute(playStoreLink);
            }
        });
        ((RelativeLayout) findViewById(R.id.btnShareApp)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shares a plain-text message that names the app and carries the store link,
                // through a chooser.
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra("android.intent.extra.SUBJECT",
                        WomenSareMenu.this.getResources().getString(R.string.app_name));
                sendIntent.putExtra("android.intent.extra.TEXT",
                        "Hey!\nTry this awesome app '" + WomenSareMenu.this.getResources().getString(R.string.app_name) + "' at\n"
                                + "https://play.google.com/store/apps/details?id="
                                + WomenSareMenu.this.getPackageName());
                WomenSareMenu.this.startActivity(
                        Intent.createChooser(sendIntent, "Share Via"));
            }
        });
        // The fetch runs asynchronously, and its listeners fire later on completion or failure.
        fetchRemoteConfig();

        // The exit dialog is built once here and is only shown or hidden by onBackPressed; Exit
        // finishes the activity and the feedback button opens the email chooser.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        builder.setMessage(getResources().getString(R.string.backpressed_message));
        builder.setCancelable(true);
        builder.setNeutralButton(R.string.exit_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }

        }).setPositiveButton(R.string.feedback_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendFeedbackEmail();
            }
        });
        exitDialog = builder.create();

        onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused=false;
        // Each resume starts a fresh slideshow loop, because a loop that found isPaused set
        // stopped rescheduling itself.
        startSuitSlideshow();
    }

    @Override
    protected void onPause() {
        isPaused=true;
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        String filePath = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && filePath != null) {

            String id = filePath.substring(filePath.lastIndexOf("/") + 1);
            Uri rootUri = Uri.parse("content://com.recipe_app/recipe/");
            Uri uri = rootUri.buildUpon().appendPath(id).build();

        }
    }

    /**
     * Sends a feedback email through a chooser, with the subject and body taken from string
     * resources.
     */
    public void sendFeedbackEmail() {
        Intent i = new Intent("android.intent.action.SEND");
        i.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@support.example"});
        i.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.email_subject));
        i.setType("plain/text");
        i.putExtra("android.intent.extra.TEXT",
                "" + getResources().getString(R.string.email_msg));
        startActivity(Intent.createChooser(i, getResources().getString(R.string.chooser_text)));
    }

    /**
     * Shows a title-less dialog with a transparent background; each of its two options dismisses
     * it and then starts either gallery picking or the camera.
     */
    private void showImageSourceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.galler_camera_dailog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ((RelativeLayout) dialog.findViewById(R.id.gallery_gallery_camera_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickFromGallery();
            }
        });
        ((RelativeLayout) dialog.findViewById(R.id.camera_gallery_camera_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });
    }

    private void pickFromGallery() {
        // Opens ImageSelectAcivity under request code 4 only when the storage check returns true;
        // otherwise nothing is started here.
        if (PermissionChecker.checkStoragePermission(this, 0)) {
            startActivityForResult(new Intent(this, ImageSelectAcivity.class), 4);
        }
    }

    public void openCamera() {
        if (PermissionChecker.checkCameraPermission(this, 0)) {
            try {
                // With external storage mounted, the target file comes from
                // BitmapDecoder.createImageFile; otherwise a .jpg named by the current time in
                // milliseconds is placed in the external cache dir. Both branches pass the file
                // Uri as the output extra and start the capture under request code 3.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                    this.imagePath = BitmapDecoder.createImageFile().getAbsolutePath();
                    i.putExtra("output", Uri.fromFile(new File(this.imagePath)));
                    startActivityForResult(i, 3);
                    return;
                }
                Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                this.imagePath = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg").getAbsolutePath();
                i.putExtra("output", Uri.fromFile(new File(this.imagePath)));
                startActivityForResult(i, 3);
            } catch (Exception e) {
                // Any exception while preparing the file or starting the camera is logged and
                // reported with a toast instead of propagating.
                Log.d(TAG, "openCamera: " + e.getMessage());
                Toast.makeText(this, "Unable to open the camera", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the camera capture from openCamera and 4 is the gallery pick; each
        // hands the image Uri to EditorActivity as intent data.
        switch (requestCode) {
            case 3:
                // imagePath can be null here, for example if the activity was recreated while the
                // camera was open, because the field is not saved.
                if (resultCode != RESULT_OK || this.imagePath == null) {
                    Toast.makeText(this, "RESULT_!=OKK", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exceptions while building or starting the editor intent are swallowed, which
                // leaves the menu as it is.
                try {
                    Uri capturedUri = Uri.fromFile(new File(this.imagePath));
                    Intent routerIntent = new Intent(this, EditorActivity.class);
                    routerIntent.setData(capturedUri);
                    startActivity(routerIntent);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 4:
                // A gallery result is used only when it is OK and the returned intent carries a
                // data Uri; anything else is ignored.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri imageMasterUri = data.getData();
                    Intent routerIntent = new Intent(this, EditorActivity.class);
                    routerIntent.setData(imageMasterUri);
                    startActivity(routerIntent);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void fetchRemoteConfig() {
        // If no instance was obtained, a toast is shown and nothing is fetched.
        if (remoteConfig == null) {
            Toast.makeText(this, "Remote is Unavailable Right Now", Toast.LENGTH_SHORT).show();
            return;
        }


        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.getInfo()
                .getConfigSettings()
                .isDeveloperModeEnabled();

        // Fetch with a 10-second cache expiration. The config keys are read only after a
        // successful fetch and activateFetched().
        remoteConfig.fetch(10L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On success the fetched values are activated first, so the getString
                        // calls below read them, and each key is then copied into the AppConfig
                        // singleton.
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            AppConfig.getInstance().setAppPromotionUrl(remoteConfig.getString("apppromotionurl_menwedding"));

                            String stickerRemotePath = remoteConfig.getString("stickers_remote_path");
                            AppConfig.getInstance().setStickersRemotePath(stickerRemotePath);
                            String stickerLocalPath = remoteConfig.getString("stickers_file_path");
                            AppConfig.getInstance().setStickersFilePath(stickerLocalPath);

                            String suitModelRemotePath = remoteConfig.getString("suit_remote_base_path");
                            AppConfig.getInstance().setSuitRemoteBasePath(suitModelRemotePath);
                            String suitModelLocalPath = remoteConfig.getString("suit_file_name_menwedding");
                            AppConfig.getInstance().setSuitFileName(suitModelLocalPath);

                            String bgRemotePath = remoteConfig.getString("bg_remote_base_path");
                            AppConfig.getInstance().setBackgroundBaseUrl(bgRemotePath);
                            String bgLocalPath = remoteConfig.getString("bg_filepath");
                            AppConfig.getInstance().setBackgroundFilePath(bgLocalPath);
                            // If the restricted version string is not an integer, parseInt throws,
                            // the error is logged and setRestrictedVersionCode is not called, so
                            // AppConfig keeps its earlier value.
                            String restrictedVersionCode = remoteConfig.getString("restrictedversioncode_menwedding");
                            try {
                                AppConfig.getInstance().setRestrictedVersionCode(Integer.parseInt(restrictedVersionCode + ""));
                            } catch (NumberFormatException e) {
                                Log.e(WomenSareMenu.this.getClass().getName(), "RemoteConfig.NumberFormatException:" + e.getMessage());
                            }

                        }
                        // This runs after both a successful and an unsuccessful completion, so the
                        // update check reads whichever values are active at that point.
                        showUpdateAvailableDialog();

                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failures are also reported through a toast that shows the exception
                        // message.
                        Toast.makeText(WomenSareMenu.this, "Exception:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // When the menu is finishing (not recreated for a configuration change such as a
        // rotation), also removes the task from the recents list, on API 21+ only, because
        // finishAndRemoveTask does not exist below that level.
        if (isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask();
        super.onDestroy();
    }

    /**
     * Shows the non-cancelable update prompt only when the active config flag
     * isupdateavailable_menwedding is true.
     */
    private void showUpdateAvailableDialog() {
        boolean isAvailable = remoteConfig.getBoolean("isupdateavailable_menwedding");

        if (!isAvailable) return;

        // The fetch callback can arrive after the activity has closed, and a dialog cannot be
        // shown on a finishing or destroyed activity, so the prompt is skipped then.
        if (!isFinishing() && !isDestroyed()) {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
            alertDialog.setTitle("App Update Notification");
            alertDialog.setMessage("Please Update the app for better experience...");
            alertDialog.setCancelable(false);
            // Update opens the store link through StoreLinkTask, while No only dismisses the
            // dialog.
            alertDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    new StoreLinkTask(WomenSareMenu.this).execute(playStoreLink);
                }
            });

            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back hides the exit dialog if it is showing and shows it otherwise; the default back
        // behaviour runs only when no dialog exists.
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            } else {
                exitDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void startSuitSlideshow(){
        try {
            final RelativeLayout layout = ((RelativeLayout) findViewById(R.id.activity_baby_boy_menu));
            String[] files = getAssets().list("suits");
            // Cross-fading needs at least two assets, so with fewer the method returns and no loop
            // starts.
            if (files == null || files.length <= 1) return;

            suitPaths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                suitPaths[i] = "suits/"+files[i];
            }

            // Cross-fades the background through the bundled suit images every 4 seconds.
            final Handler handler = new Handler();
            // One-element arrays let the anonymous Runnable change the indices between runs. The
            // pair walks around the list, so with 3 files (current, next) goes (0,1), (1,2),
            // (2,0), (0,1).
            final int[] currentIndex = {0};
            final int[] nextIndex = {1};

            // The first step is posted with no delay, and each later step is reposted 4000 ms
            // after the previous one by postDelayed(this) inside the inner Runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When paused, the step returns before rescheduling, which ends this
                            // loop until onResume calls startSuitSlideshow again.
                            if(isPaused) return;
                            // Any exception in a step is swallowed, and it also skips the
                            // reschedule, so the loop stops.
                            try {
                                Drawable currentDrawable = loadDrawable(suitPaths[currentIndex[0]]);
                                Drawable nextDrawable = loadDrawable(suitPaths[nextIndex[0]]);
                                // If either image fails to load, the background is left unchanged,
                                // but the indices still advance.
                                if (currentDrawable != null && nextDrawable != null) {
                                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{currentDrawable, nextDrawable});
                                    transitionDrawable.setCrossFadeEnabled(true);
                                    layout.setBackground(transitionDrawable);
                                    // The 2000 ms fade fills half of each 4000 ms step.
                                    transitionDrawable.startTransition(2000);
                                }
                                currentIndex[0]++;
                                nextIndex[0]++;
                                if (nextIndex[0] == suitPaths.length) nextIndex[0] = 0;
                                if (currentIndex[0] == suitPaths.length) currentIndex[0] = 0;
                                handler.postDelayed(this, 4000);
                            }catch (Exception ex){}
                        }
                    });
                }
            }, 0);
        }catch (Exception ex){}
    }
    /**
     * Decodes an asset into a Drawable; it logs and returns null when opening or reading the asset
     * throws an IOException.
     */
    public Drawable loadDrawable(String filename) {
        Drawable drawable = null;
        try {

            InputStream ims = getAssets().open(filename);
            drawable = Drawable.createFromStream(ims, null);
            ims.close();

        } catch (IOException ex) {
            Log.d("LoadingImage", "Error reading the image");
        }
        return drawable;
    }
}
