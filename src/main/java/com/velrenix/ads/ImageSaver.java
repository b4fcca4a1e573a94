package com.velrenix.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.menwedding.photosuit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves finished images into the app's folder on external storage, which "My work" lists.
 */
public class ImageSaver {

    /**
     * Pictures/&lt;app name&gt; on external storage, created when missing.
     */
    public static File getSaveFolder(Context context) {
        // The folder name comes from app_name, so renaming the app moves where new saves go and
        // where the saved-work list looks.
        File folder = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                context.getResources().getString(R.string.app_name));
        if (!folder.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be made, opening the file
            // below throws and saveBitmap returns null.
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Writes the bitmap as a PNG into the save folder and returns its path, or null when it could
     * not be written. A null name gives a time-stamped one. The media store is told about the
     * new file.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, String name) {
        // A recycled bitmap cannot be compressed, so it is reported like a failed write.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (name == null || name.isEmpty()) {
            name = "IMG_" + System.currentTimeMillis() + ".png";
        }
        File file = new File(getSaveFolder(context), name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The scan comes after the stream is closed, so the media store sees the complete file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }
}
