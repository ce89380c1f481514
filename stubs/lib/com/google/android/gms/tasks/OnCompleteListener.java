// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.OnCompleteListener), which is not served
// on Maven Central. Plain stand-in: told when a Task has finished.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
