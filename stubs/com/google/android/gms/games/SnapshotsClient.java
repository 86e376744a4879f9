package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Games' saved games: the cloud is one store of named snapshots in this process.
 * One store has no conflicts, so the resolution policy is taken and not used. An opened snapshot
 * stays open, and cannot be opened again, until it is committed or discarded.
 */
public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    /**
     * A static in-process map shared by every client and lost with the process, where Play Games
     * keeps snapshots on its servers.
     */
    private static final Map<String, Snapshot> sStore = new ConcurrentHashMap<>();

    private static final Set<String> sOpen = ConcurrentHashMap.newKeySet();

    public static class DataOrConflict<T> {
        private final T mData;

        DataOrConflict(T data) {
            mData = data;
        }

        public T getData() {
            return mData;
        }
    }

    /**
     * Gives a copy of the named snapshot, made empty with progress 0 when missing and
     * createIfNotFound is set, else a failed task. It fails too while the snapshot is open.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int policy) {
        // The policy argument is ignored here; Play Games uses it to resolve conflicts.
        if (createIfNotFound)
            sStore.putIfAbsent(name, new Snapshot(name, new byte[0], 0));
        Snapshot stored = sStore.get(name);
        if (stored == null)
            return new Task<>(null, new FileNotFoundException("No snapshot " + name));
        if (!sOpen.add(name))
            return new Task<>(null, new IllegalStateException("Snapshot " + name + " is already open"));
        Snapshot copy = new Snapshot(name, stored.getSnapshotContents().readFully(), stored.getMetadata().getProgressValue());
        return new Task<>(new DataOrConflict<>(copy), null);
    }

    /**
     * Stores the snapshot's bytes with the change's progress under its name.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Snapshot stored = new Snapshot(snapshot.getName(), snapshot.getSnapshotContents().readFully(), change.getProgressValue());
        sStore.put(stored.getName(), stored);
        sOpen.remove(stored.getName());
        return new Task<>(stored.getMetadata(), null);
    }

    /**
     * Closes the snapshot and keeps what the store holds.
     */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        sOpen.remove(snapshot.getName());
        return new Task<>(null, null);
    }
}
