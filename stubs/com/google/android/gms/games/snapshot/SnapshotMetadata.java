package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a snapshot's metadata: its progress value.
 */
public class SnapshotMetadata {

    /**
     * Only progress, unlike Play Games' metadata.
     */
    private final long mProgressValue;

    SnapshotMetadata(long progressValue) {
        mProgressValue = progressValue;
    }

    public long getProgressValue() {
        return mProgressValue;
    }
}
