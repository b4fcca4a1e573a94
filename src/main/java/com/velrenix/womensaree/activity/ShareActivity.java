/*
 * Shows a saved image whose location arrives as the IMG_PATH extra, prints that string as text,
 * and offers share buttons, a feedback email action and a banner. onCreate parses the extra into
 * imageUri, which every share method checks for null before building an ACTION_SEND intent. The
 * file handed to other apps is rebuilt from imageUri's string form. onClick sends each button id
 * to its share method, and onActivityResult closes the screen when request 1 does not return
 * RESULT_OK.
 */
package com.velrenix.womensaree.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenix.ads.AdManager;
import com.menwedding.photosuit.R;

import java.io.File;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null when no IMG_PATH extra arrived; the share methods then show a toast instead of sending.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareactivity);

        String imgPath = getIntent().getStringExtra("IMG_PATH");
        // When the extra is absent, the image and path views stay empty, but the listeners and
        // banner are still set up.
        if (imgPath != null) {
            TextView pathView = findViewById(R.id.savedpath_shareactivity);
            ImageView imageView = findViewById(R.id.savedImageViewshareactivity);
            if (imgPath != null) {
                // The path string is parsed rather than wrapped with fromFile. A plain path such
                // as /x/a.jpg becomes a Uri with no scheme whose toString returns /x/a.jpg
                // unchanged, and the share methods rely on that to rebuild a File.
                this.imageUri = Uri.parse(imgPath);
                imageView.setImageURI(imageUri);
                pathView.setText("" + imageUri.toString());
            } else {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                return;
            }
        }
        ((LinearLayout) findViewById(R.id.facebookshare)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.whatsappshare)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.instagram)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.allshare)).setOnClickListener(this);
        // Feedback uses its own anonymous listener rather than this activity's onClick, so its id
        // needs no case in the switch.
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));
    }

    /**
     * Opens a chooser for an email-style ACTION_SEND with a fixed recipient; the subject and body
     * come from string resources.
     */
    public void sendFeedbackEmail() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.email_subject));
        sharingIntent.setType("plain/text");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + getResources().getString(R.string.email_msg));
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.chooser_text)));
    }


    public void onClick(View view) {

        // Only the four share layouts registered in onCreate reach this switch; any other id does
        // nothing.
        switch (view.getId()) {

            case R.id.facebookshare:
                shareToFacebook();
                break;

            case R.id.whatsappshare:
                shareToWhatsapp();
                break;

            case R.id.instagram:
                shareToInstagram();
                break;
            case R.id.allshare:
                shareWithChooser();
                break;
        }
    }

    /**
     * Subject is the app name and text is a store link built from this package name. The system
     * chooser lets the user pick any receiving app.
     */
    protected void shareWithChooser() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        if (imageUri != null) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUri.toString())));
            startActivity(Intent.createChooser(sharingIntent, "Share Via"));
        } else {
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The installed check runs first. Unlike PreviewActivity, any exception while building or
     * starting the intent is reported with a toast.
     */
    private void shareToInstagram() {
        if (isInstagramInstalled()) {
            try {
                Intent sc = new Intent(Intent.ACTION_SEND);
                sc.setType("image/*");
                if (this.imageUri == null) {
                    Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                } else {
                    sc.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUri.toString())));
                    sc.setPackage("com.instagram.android");
                    startActivity(sc);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Unable to share Image", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Instagram app not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * NameNotFoundException from getApplicationInfo means the package is absent, and that maps to
     * false.
     */
    private boolean isInstagramInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return false;
    }

    /**
     * Pins the intent to the first resolving activity whose lower-cased package name starts with
     * the Facebook app id. With no match, the user is told it is not installed.
     */
    private void shareToFacebook() {
        boolean installed = false;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpg");
        for (ResolveInfo resolveInfo : this.getPackageManager().queryIntentActivities(sharingIntent, 0)) {
            if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                sharingIntent.setPackage(resolveInfo.activityInfo.packageName);
                installed = true;
                break;
            }
        }
        if (installed) {
            if (this.imageUri == null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
            } else {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUri.toString())));
                startActivity(sharingIntent);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Facebook not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Because setPackage restricts resolution to that package, a missing app surfaces as an
     * ActivityNotFoundException.
     */
    private void shareToWhatsapp() {
        if (this.imageUri == null) {
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
            return;
        }
        // Uses the same string-to-file conversion as the other share methods, so the receiver gets
        // a file Uri rather than the parsed one.
        Uri uri = Uri.fromFile(new File(this.imageUri.toString()));
        Intent share = new Intent();
        share.setAction("android.intent.action.SEND");
        share.setPackage("com.whatsapp");
        share.putExtra("android.intent.extra.STREAM", uri);
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Whatsapp have not been installed...Please install.", Toast.LENGTH_LONG).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but RESULT_OK for request 1 closes this screen after telling the user
        // editing was cancelled.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Cancled Editing...", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
