package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' continuation: what runs on a completed task.
 */
public interface Continuation<TResult, TContinuationResult> {

    TContinuationResult then(Task<TResult> task) throws Exception;
}
