package com.google.android.play.core.tasks;

/**
 * Stand-in for a Play Core task. It is made only once its work has succeeded, with the result,
 * so listeners run at once.
 */
public class Task<TResult> {

    private final TResult mResult;

    public Task(TResult result) {
        mResult = result;
    }

    /**
     * Fixed at true, unlike Play Core, where a failed task gives false.
     */
    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return mResult;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
