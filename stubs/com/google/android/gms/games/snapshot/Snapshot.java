package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a Play Games saved game: a name, its bytes and its metadata.
 */
public class Snapshot {

    private final String mName;
    private final SnapshotContents mContents = new SnapshotContents();
    private final SnapshotMetadata mMetadata;

    /**
     * Built directly here; Play Games' Snapshot is an interface.
     */
    public Snapshot(String name, byte[] data, long progress) {
        mName = name;
        mContents.writeBytes(data);
        mMetadata = new SnapshotMetadata(progress);
    }

    public String getName() {
        return mName;
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }
}
