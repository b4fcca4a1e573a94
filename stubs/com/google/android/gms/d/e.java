// Stand-in for Google Play services' task completion callback (OnCompleteListener), in the short
// form the code names it: com.google.android.gms.d.e with a(task).
package com.google.android.gms.d;

public interface e<TResult> {

    /** Called on the main thread once the task has completed, successfully or not. */
    void a(j<TResult> task);
}
