// Stand-in for Google Play services' task completion callback
// (com.google.android.gms.tasks.OnCompleteListener).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    /** Called on the main thread once the task has completed, successfully or not. */
    void onComplete(Task<TResult> task);
}
