// Stand-in for Firebase Storage's object reference (com.google.firebase.storage.StorageReference).
// A reference is a slash-separated path inside the bucket; getFile copies that object out of the
// local folder named by the system property photosuit.storage.dir.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {

    /** System property naming the local folder that stands for the storage bucket. */
    public static final String STORAGE_DIR_PROPERTY = "photosuit.storage.dir";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A reference to the path below this one; empty segments and extra slashes are dropped. */
    public StorageReference child(String pathString) {
        // An empty or all-slash pathString gives this same path here, where Firebase throws
        // IllegalArgumentException.
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return new StorageReference(sb.toString());
    }

    /** Starts downloading this object into destination, on a background thread. */
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask(path, destination,
                System.getProperty(STORAGE_DIR_PROPERTY));
        task.start();
        return task;
    }
}
