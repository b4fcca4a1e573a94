package com.lanbetec.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads albums (image buckets) and the photos of one album from the device's media store. The
 * lists handed to the callback are new ArrayLists the receiver may change.
 */
public class MediaQuery {

    private static final String TAG = "MediaQuery";

    public interface MediaCallback {
        /**
         * Anything thrown here is logged by deliver and never reaches the caller of the query.
         */
        void onMediaLoaded(List<MediaItem> photos) throws Exception;
    }

    /**
     * One item per bucket, newest photo first: the bucket's id, its name, and the path of its
     * newest photo.
     */
    public static void queryAlbums(Context context, MediaCallback callback) {
        // Rows come newest first, so the first row kept for each bucket holds its newest photo.
        // The name column gives the bucket name.
        deliver(callback, query(context, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, null));
    }

    /**
     * The photos of one bucket, newest first.
     */
    public static void queryAlbumPhotos(Context context, long albumId, MediaCallback callback) {
        // The album id is bound as a selection argument rather than written into the selection
        // string.
        deliver(callback, query(context, MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(albumId)}));
    }

    /**
     * The images matching the selection, newest first, as items of the id and name columns and
     * the path; the first row of each id only (a bucket id stands on all of its photos' rows).
     */
    private static List<MediaItem> query(Context context, String idColumnName, String nameColumnName,
                                         String selection, String[] selectionArgs) {
        String[] projection = {idColumnName, nameColumnName, MediaStore.Images.Media.DATA};
        // LinkedHashMap keeps the cursor's newest-first order while dropping repeated ids.
        Map<Long, MediaItem> items = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // The resolver can return null, and the result is then an empty list.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                // A missing column throws here, before any row is read, so the result is empty.
                int idColumn = cursor.getColumnIndexOrThrow(idColumnName);
                int nameColumn = cursor.getColumnIndexOrThrow(nameColumnName);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    // A later row with the same id is older and is skipped.
                    if (!items.containsKey(id)) {
                        items.put(id, new MediaItem(id, cursor.getString(nameColumn), cursor.getString(dataColumn)));
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the callback still gets the items read before the failure,
            // possibly none.
            Log.e(TAG, "query: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        // A new list on each call, so the receiver may change it freely.
        return new ArrayList<>(items.values());
    }

    private static void deliver(MediaCallback callback, List<MediaItem> items) {
        // With no callback the query still runs, but its result is dropped.
        if (callback == null) return;
        try {
            callback.onMediaLoaded(items);
        } catch (Exception e) {
            Log.e(TAG, "onMediaLoaded: " + e.getMessage());
        }
    }
}
