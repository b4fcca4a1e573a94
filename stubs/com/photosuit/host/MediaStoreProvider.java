// Stands for the device's media store, which is the host's (authority "media"): a small
// ContentProvider that answers image queries from the image files (.jpg, .jpeg, .png) found on
// disk under Environment.getExternalStorageDirectory(). A run or test registers it, e.g.
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package com.photosuit.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers media store calls straight from the image files on disk, with no database, so it does
 * less than Android's media provider. The selection takes only "column = ?" terms joined by AND,
 * and throws IllegalArgumentException on any other SQL. Ids are a hash of the file's absolute
 * path, not stored row ids. DATE_ADDED is the file's modification time, not when the file entered
 * the store. Update changes nothing and always returns 0. Each query or delete walks the whole
 * external storage folder again, so files show up or disappear as the disk changes, with no scan.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] ALL_COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_TAKEN
    };

    // One "column = ?" term; terms may be joined with AND.
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] columns = projection == null ? ALL_COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> files = find(uri, selection, selectionArgs);
        sort(files, sortOrder);
        for (File file : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(file, columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Deletes the image files matched by the id in the Uri or by the selection; returns how many.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (File file : find(uri, selection, selectionArgs)) {
            if (file.delete()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Files are what this store is made of: an insert adds no row of its own. It answers with the
     * item Uri of the file named by _data when that file exists, else null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString(MediaStore.Images.Media.DATA);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(idOf(new File(path))));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        List<File> files = itemId(uri) == null ? null : find(uri, null, null);
        if (files != null && files.size() == 1) {
            return mimeOf(files.get(0));
        }
        return "vnd.android.cursor.dir/image";
    }

    /**
     * Opens the file of an item Uri (content://media/external/images/media/&lt;id&gt;).
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = itemId(uri) == null ? new ArrayList<File>() : find(uri, null, null);
        if (files.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(0), ParcelFileDescriptor.parseMode(mode));
    }

    /** The images under external storage matching the Uri's id (if any) and the selection. */
    private List<File> find(Uri uri, String selection, String[] selectionArgs) {
        List<String> keys = new ArrayList<>();
        if (selection != null && !selection.trim().isEmpty()) {
            for (String term : selection.split("(?i)\\s+AND\\s+")) {
                Matcher m = TERM.matcher(term);
                if (!m.matches()) {
                    throw new IllegalArgumentException("Unsupported selection: " + selection);
                }
                keys.add(m.group(1));
            }
            if (selectionArgs == null || selectionArgs.length < keys.size()) {
                throw new IllegalArgumentException("Missing selection arguments: " + selection);
            }
        }
        Long id = itemId(uri);
        List<File> all = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), all);
        List<File> result = new ArrayList<>();
        for (File file : all) {
            if (id != null && idOf(file) != id) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < keys.size() && match; i++) {
                Object v = value(file, keys.get(i));
                match = v != null && String.valueOf(v).equals(selectionArgs[i]);
            }
            if (match) {
                result.add(file);
            }
        }
        return result;
    }

    /** The id of an item Uri (its last segment when numeric), else null. */
    private static Long itemId(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null) {
            return null;
        }
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (mimeOf(child) != null) {
                out.add(child);
            }
        }
    }

    private static String mimeOf(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return null;
    }

    /** A stable, non-negative id made from the file's path. */
    private static long idOf(File file) {
        return file.getAbsolutePath().hashCode() & 0xffffffffL;
    }

    private static Object value(File file, String column) {
        String name = file.getName();
        switch (column) {
            case MediaStore.Images.Media._ID:
                return idOf(file);
            case MediaStore.Images.Media.DATA:
                return file.getAbsolutePath();
            case MediaStore.Images.Media.DISPLAY_NAME:
                return name;
            case MediaStore.Images.Media.TITLE:
                int dot = name.lastIndexOf('.');
                return dot > 0 ? name.substring(0, dot) : name;
            case MediaStore.Images.Media.MIME_TYPE:
                return mimeOf(file);
            case MediaStore.Images.Media.SIZE:
                return file.length();
            case MediaStore.Images.Media.BUCKET_ID:
                return file.getParentFile().getAbsolutePath().hashCode();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            case MediaStore.Images.Media.DATE_ADDED:
            case MediaStore.Images.Media.DATE_MODIFIED:
                return file.lastModified() / 1000;
            case MediaStore.Images.Media.DATE_TAKEN:
                return file.lastModified();
            default:
                return null;
        }
    }

    /** Sorts by a date column ("... DESC" for newest first); other orders keep path order. */
    private static void sort(List<File> files, String sortOrder) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getAbsolutePath().compareTo(b.getAbsolutePath());
            }
        });
        if (sortOrder == null || !sortOrder.toLowerCase(Locale.US).contains("date")) {
            return;
        }
        final boolean descending = sortOrder.toUpperCase(Locale.US).contains("DESC");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(a.lastModified(), b.lastModified());
                return descending ? -c : c;
            }
        });
    }
}
