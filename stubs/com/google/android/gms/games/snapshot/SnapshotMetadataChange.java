package com.google.android.gms.games.snapshot;

/**
 * Stand-in for the metadata a snapshot is committed with: its progress value.
 */
public class SnapshotMetadataChange {

    private final long mProgressValue;

    private SnapshotMetadataChange(long progressValue) {
        mProgressValue = progressValue;
    }

    public long getProgressValue() {
        return mProgressValue;
    }

    public static class Builder {
        /**
         * Only progress here; Play Games also sets description, played time and cover image.
         */
        private long mProgressValue;

        public Builder setProgressValue(long progressValue) {
            mProgressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(mProgressValue);
        }
    }
}
