// Stand-in for the Android Image Cropper's CropImage helper (short name `d`, the only form the code
// uses): d.a(Uri).a(Activity) starts CropImageActivity for request 203; d.a(Intent) reads its
// result as a d.b, whose b() is the cropped file's Uri and c() the error (result code 204).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class d {

    /** Request code the crop activity is started with. */
    static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** Result code the crop activity returns when loading or saving failed. */
    static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private d() {
    }

    /** Builder for the crop activity on the given image. */
    public static a a(Uri uri) {
        return new a(uri);
    }

    /** The crop activity's result from its returned Intent, or null when there is none. */
    public static b a(Intent data) {
        if (data == null) {
            return null;
        }
        return new b((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** The activity builder: a(Activity) starts the crop activity for request 203. */
    public static final class a {
        private final Uri source;

        a(Uri source) {
            this.source = source;
        }

        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The activity result: b() the cropped image's Uri, c() the error, each null if absent. */
    public static final class b {
        private final Uri uri;
        private final Exception error;

        b(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri b() {
            return uri;
        }

        public Exception c() {
            return error;
        }
    }
}
