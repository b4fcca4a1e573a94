// Stand-in for Firebase Storage's download task (com.google.firebase.storage.FileDownloadTask).
// Does the work from this machine: copies the object out of the local storage folder on a
// background thread, then calls the success listeners (or, when the folder is not set or the
// object is missing, the failure listeners) on the main thread, also those added afterwards.
// Like the library's, it is a Task (here the Task stand-in com.google.android.gms.tasks.Task).
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    private final String path;
    private final File destination;
    private final String storageDir;

    FileDownloadTask(String path, File destination, String storageDir) {
        this.path = path;
        this.destination = destination;
        this.storageDir = storageDir;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    setResult(new TaskSnapshot());
                } catch (Exception e) {
                    setException(e);
                }
            }
        }, "FileDownloadTask").start();
    }

    /** Copies the object into the destination file. */
    private void download() throws IOException {
        if (storageDir == null || storageDir.isEmpty()) {
            throw new IOException("Storage folder not set (system property "
                    + StorageReference.STORAGE_DIR_PROPERTY + ")");
        }
        File source = new File(storageDir, path);
        if (path.isEmpty() || !source.isFile()) {
            throw new FileNotFoundException("Object does not exist at location: " + path);
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public FileDownloadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                TaskSnapshot s = successfulResult();
                if (s != null) listener.onSuccess(s);
            }
        });
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    /** A finished download (the callers read nothing from it). */
    public class TaskSnapshot {
    }
}
