package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's listener for a completed task.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
