// Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task). Our own small task:
// whoever runs the work completes it with setResult or setException, from any thread; listeners
// are always called on the main thread, also those added after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** Adds a completion listener. */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Adds a failure listener, called only when the task fails. */
    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                Exception e = getException();
                if (e != null) listener.onFailure(e);
            }
        });
        return this;
    }

    /** True once the task has completed without an exception. */
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** The result once the task has succeeded, else null. */
    protected synchronized TResult successfulResult() {
        return complete && exception == null ? result : null;
    }

    /** Completes the task successfully. */
    public void setResult(TResult value) {
        finish(value, null);
    }

    /** Completes the task with a failure. */
    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(TResult value, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            // A second completion is silently dropped here, unlike Play services'
            // TaskCompletionSource.setResult, which throws IllegalStateException.
            if (complete) return;
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : toRun) mainHandler.post(r);
    }

    /** Runs r on the main thread once the task is complete. */
    protected void whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        mainHandler.post(r);
    }
}
