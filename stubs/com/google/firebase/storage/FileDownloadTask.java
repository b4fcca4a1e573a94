// Stand-in for Firebase Storage's download task (com.google.firebase.storage.FileDownloadTask).
// Does the work from this machine: copies the object out of the local storage folder on a
// background thread, then calls the success listeners (or, when the folder is not set or the
// object is missing, the failure listeners) on the main thread, also those added afterwards.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String path;
    private final File destination;
    private final String storageDir;
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TaskSnapshot snapshot;
    private Exception exception;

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
                    finish(new TaskSnapshot(), null);
                } catch (Exception e) {
                    finish(null, e);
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
                TaskSnapshot s;
                synchronized (FileDownloadTask.this) {
                    s = exception == null ? snapshot : null;
                }
                if (s != null) listener.onSuccess(s);
            }
        });
        return this;
    }

    public FileDownloadTask addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                Exception e;
                synchronized (FileDownloadTask.this) {
                    e = exception;
                }
                if (e != null) listener.onFailure(e);
            }
        });
        return this;
    }

    private void finish(TaskSnapshot s, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            complete = true;
            snapshot = s;
            exception = e;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : toRun) mainHandler.post(r);
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        mainHandler.post(r);
    }

    /** A finished download (the callers read nothing from it). */
    public class TaskSnapshot {
    }
}
