package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a snapshot's bytes.
 */
public class SnapshotContents {

    private byte[] mData = new byte[0];

    public byte[] readFully() {
        return mData.clone();
    }

    /**
     * Always true here, unlike Play Games.
     */
    public boolean writeBytes(byte[] data) {
        mData = data.clone();
        return true;
    }
}
