package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' listener for a failed task.
 */
public interface OnFailureListener {

    void onFailure(Exception e);
}
