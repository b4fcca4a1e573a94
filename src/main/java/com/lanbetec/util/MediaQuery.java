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
        void onMediaLoaded(List<MediaItem> photos) throws Exception;
    }

    /**
     * One item per bucket, newest photo first: the bucket's id, its name, and the path of its
     * newest photo.
     */
    public static void queryAlbums(Context context, MediaCallback callback) {
        String[] projection = {
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };
        Map<Long, MediaItem> albums = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    long bucketId = cursor.getLong(idColumn);
                    if (!albums.containsKey(bucketId)) {
                        albums.put(bucketId, new MediaItem(bucketId, cursor.getString(nameColumn),
                                cursor.getString(dataColumn)));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryAlbums: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        deliver(callback, new ArrayList<>(albums.values()));
    }

    /**
     * The photos of one bucket, newest first.
     */
    public static void queryAlbumPhotos(Context context, long albumId, MediaCallback callback) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };
        List<MediaItem> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.Media.BUCKET_ID + " = ?",
                    new String[]{String.valueOf(albumId)}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    photos.add(new MediaItem(cursor.getLong(idColumn), cursor.getString(nameColumn),
                            cursor.getString(dataColumn)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryAlbumPhotos: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        deliver(callback, photos);
    }

    private static void deliver(MediaCallback callback, List<MediaItem> items) {
        if (callback == null) return;
        try {
            callback.onMediaLoaded(items);
        } catch (Exception e) {
            Log.e(TAG, "onMediaLoaded: " + e.getMessage());
        }
    }
}
