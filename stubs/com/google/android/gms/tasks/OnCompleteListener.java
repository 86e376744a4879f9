package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' listener for a completed task.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
