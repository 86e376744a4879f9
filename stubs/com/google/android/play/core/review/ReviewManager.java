package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play Core's review manager. The store's review dialog is not rebuilt: a request
 * always succeeds, and a launch logs the activity it was shown on.
 */
public class ReviewManager {

    private static final String TAG = "ReviewManager";

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // Only logs here; Play Core shows the review dialog.
        Log.i(TAG, "Review flow shown on " + activity);
        return new Task<>(null);
    }
}
