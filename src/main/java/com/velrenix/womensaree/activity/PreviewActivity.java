/*
 * Shows an image decoded from the file path passed in the IMG_PATH extra and offers four share
 * buttons that send that file in an ACTION_SEND intent. onCreate decodes the bitmap and stores a
 * file Uri only when decoding succeeds. Each share method treats that Uri as proof the image
 * loaded and shows a toast if it is null. onClick routes each button id to one share method, and
 * onDestroy recycles the decoded bitmap.
 */
package com.velrenix.womensaree.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrenix.ads.AdManager;
import com.menwedding.photosuit.R;

import java.io.File;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The decoded bitmap is held for the screen's lifetime and recycled in onDestroy, so nothing
     * may draw it after that.
     */
    private Bitmap image;
    /**
     * Set only when decoding succeeds, so null means the image could not be loaded; every share
     * method tests this before sending.
     */
    private Uri imageUri;
    private String imagePath;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview);

        imagePath = getIntent().getStringExtra("IMG_PATH");
        // If the file cannot be decoded, image stays null and the else branch only shows a toast.
        // The share buttons are still wired below but will refuse to send.
        image = BitmapFactory.decodeFile(imagePath);
        ImageView mainImage = findViewById(R.id.imgImage);
        if (image != null) {
            imageUri = Uri.fromFile(new File(imagePath));
            mainImage.setImageBitmap(image);

        } else {
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
        }

        ((LinearLayout) findViewById(R.id.facebookshare)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.whatsappshare)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.instagram)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.allshare)).setOnClickListener(this);


        // Hands the layout's ad container to AdManager for a banner once the click listeners are
        // in place.
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));

    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    protected void onDestroy() {
        // The isRecycled check avoids recycling an already freed bitmap; image is null when
        // decoding failed.
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        super.onDestroy();
    }

    public void onClick(View view) {


        // Only the four LinearLayouts registered in onCreate reach here; any other id falls
        // through with no action.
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
     * Sends the image with the app name as subject and a store link built from this package name
     * as text. The system chooser lets the user pick any app that accepts the intent.
     */
    protected void shareWithChooser() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        if (imageUri != null) {
            // The stream Uri is rebuilt from imagePath, which gives the same file Uri that
            // onCreate stored.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(Intent.createChooser(sharingIntent, "Share Via"));
        } else {
            Toast.makeText(PreviewActivity.this, "Unable to load Image", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Checks that the target app is installed before building the intent. Any exception from
     * startActivity is swallowed, so a failed launch shows nothing.
     */
    private void shareToInstagram() {
        if (isInstagramInstalled()) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                if (this.imageUri == null) {
                    Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                } else {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                }
            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(getApplicationContext(), "Instagram app not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, and that case
     * maps to false.
     */
    private boolean isInstagramInstalled() {
        try {
            this.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Lists the activities that accept an image ACTION_SEND and pins the intent to the first one
     * whose lower-cased package name starts with the Facebook app id. With no match, the user is
     * told it is not installed.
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
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                startActivity(sharingIntent);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Facebook not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the stored imageUri directly. Because setPackage limits resolution to that one
     * package, a missing app shows up as an ActivityNotFoundException.
     */
    private void shareToWhatsapp() {
        if (this.imageUri == null) {
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
            return;
        }
        Intent share = new Intent();
        share.setAction("android.intent.action.SEND");
        share.setPackage("com.whatsapp");
        share.putExtra("android.intent.extra.STREAM", this.imageUri);
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Whatsapp have not been installed...Please install.", Toast.LENGTH_LONG).show();
        }
    }

}
