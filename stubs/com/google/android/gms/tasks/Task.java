package com.google.android.gms.tasks;

/**
 * Stand-in for a Play services task. It is complete when made, with a result or an exception, so
 * continuations and listeners run at once.
 */
public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    /**
     * Throws for a failed task.
     */
    public TResult getResult() {
        // Throws IllegalStateException here; Play services throws RuntimeExecutionException.
        if (mException != null)
            throw new IllegalStateException(mException);
        return mResult;
    }

    /**
     * A continuation that throws gives a failed task.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation) {
        try {
            return new Task<>(continuation.then(this), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TResult, Task<TContinuationResult>> continuation) {
        try {
            return continuation.then(this);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Runs at once on the caller's thread; Play services calls listeners on the main thread.
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (mException != null)
            listener.onFailure(mException);
        return this;
    }
}
