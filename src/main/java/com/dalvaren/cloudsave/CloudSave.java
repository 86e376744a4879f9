/*
 * Connects the host game activity (UnityPlayer.currentActivity) to Google Play Games saved
 * snapshots, and also offers dialog, clipboard and in-app review helpers. Loading opens a named
 * snapshot and hands it to the private loadCloudSave overload, which writes its bytes over a local
 * file and posts onSuccessLoad through a handler. Saving is queued on a single-thread executor,
 * reads the local file, opens the snapshot and commits it through writeSnapshot with a progress
 * value. Both paths share mCloudSyncInProgress, so a load or save that starts while another is
 * running is dropped rather than queued. registerCallback must run before a load finishes for the
 * callback to be delivered.
 */
package com.dalvaren.cloudsave;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CloudSave {

    private static final String TAG = "CloudSave";

    /**
     * Shared busy flag for loads and saves. It is checked and set under synchronized(this), but
     * task listeners on other threads clear it without the lock, which is why it is volatile.
     */
    private volatile boolean mCloudSyncInProgress = false;

    /**
     * Created by the first registerCallback with the no-argument Handler constructor, so it is
     * bound to the looper of the thread that registered; load callbacks are posted to that thread.
     */
    private static Handler unityMainThreadHandler;
    /**
     * Cached after the first non-null lookup; while it is null, every call queries GoogleSignIn
     * again.
     */
    private GoogleSignInAccount mGoogleSignInAccount = null;
    private static CloudSave instance;

    /**
     * Built once from the account current at first use and reused afterwards.
     */
    private SnapshotsClient mSnapshotsClient = null;

    public interface CloudSaveCallback {
        void onSuccessLoad();
    }

    private static CloudSaveCallback cloudSaveCallback;

    private Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Lazy singleton with no locking; the first caller creates the instance.
     */
    public static CloudSave getInstance() {
        if (instance == null)
            instance = new CloudSave();

        return instance;
    }

    /**
     * One-button dialog on the host activity; the button only dismisses it.
     */
    public static void showDialog(String title, String message, String yesBtn) {
        new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesBtn, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    public static void copyToClipboard(String textToCopy) {
        ClipboardManager clipboard =
                (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("TowerCraft", textToCopy);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Requests ReviewInfo first and launches the flow only if that request succeeded; a failed
     * request is silently skipped.
     */
    public static void showReview() {
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });
    }

    private GoogleSignInAccount getCurrentAccountSignedIn() {
        if(mGoogleSignInAccount != null)
            return mGoogleSignInAccount;
        return mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
    }

    private SnapshotsClient getSnapshotsClient() {
        if(mSnapshotsClient != null)
            return mSnapshotsClient;
        return mSnapshotsClient = Games.getSnapshotsClient(UnityPlayer.currentActivity, getCurrentAccountSignedIn());
    }

    /**
     * Each call replaces the static callback, but the handler is created only once.
     */
    public static void registerCallback(CloudSaveCallback cloudSaveCallback) {
        CloudSave.cloudSaveCallback = cloudSaveCallback;
        if(unityMainThreadHandler == null)
            unityMainThreadHandler = new Handler();
    }

    public void loadCloudSave(String localPath, String snapShotName) {
        Log.d(TAG, "Load snapshot started..." + (mCloudSyncInProgress ? " Another sync is proceeding, aborting..." : ""));

        // Check-then-set under the lock, so of two concurrent callers only one proceeds.
        synchronized (this) {
            if (mCloudSyncInProgress)
                return;

            mCloudSyncInProgress = true;
        }

        // createIfNotFound is true, and HIGHEST_PROGRESS resolves conflicts by keeping the version
        // with the larger progress value, e.g. 55 over 40. If open fails, task.getResult() throws
        // inside continueWith and the failure listener logs it.
        getSnapshotsClient().open(snapShotName, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
                .continueWith(task -> loadCloudSave(task.getResult().getData(), localPath))
                .addOnFailureListener(e -> Log.e(TAG, "Error while opening Snapshot.", e))
                .addOnCompleteListener(task -> {
                    // Runs on success and on failure alike, so the flag is always released after a
                    // load.
                    mCloudSyncInProgress = false;

                    Log.d(TAG, "Load snapshot completed.");
                });
    }

    /**
     * The single-thread executor keeps file reading off the caller's thread and runs saves one at
     * a time in submission order. Each save is still dropped if a sync is running when its turn
     * comes.
     */
    public void saveToCloud(String localPath, String snapshotName, int progress) {
        mExecutor.execute(() -> {
            saveToCloudInternal(localPath, snapshotName, progress);
        });
    }

    private void saveToCloudInternal(String localPath, String snapshotName, int progress) {
        Log.d(TAG, "Save snapshot started..." + (mCloudSyncInProgress ? " Another sync is proceeding, aborting..." : ""));

        synchronized (this) {
            if (mCloudSyncInProgress)
                return;

            mCloudSyncInProgress = true;
        }

        // A missing file falls through to the final flag reset without contacting the server.
        File saveFile = new File(localPath);

        if (saveFile.exists()) {
            Log.i(TAG, "Local saving file found. Process reading...");
            byte[] data;
            try {
                // The buffer is sized from the file length cast to int and filled by a single read
                // call.
                data = new byte[(int) saveFile.length()];

                FileInputStream inputStream = new FileInputStream(saveFile);
                inputStream.read(data);

                inputStream.close();

                // continueWithTask chains the commit task, so the listeners below fire only after
                // commitAndClose finishes.
                getSnapshotsClient().open(snapshotName, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
                        .continueWithTask(task -> writeSnapshot(task.getResult().getData(), data, progress))
                        .addOnCompleteListener(task -> {
                            Log.d(TAG, "Completed saving Snapshot with progress " + progress);

                            mCloudSyncInProgress = false;
                        })
                        .addOnFailureListener(e -> {
                            Log.e(TAG, "Error while opening Snapshot.", e);
                            mCloudSyncInProgress = false;
                        });
                // Returns before the final reset, because the async listeners clear the flag once
                // the chain ends.
                return;
            } catch (Exception e) {
                // An exception from reading or opening is logged, and control falls through to
                // clear the flag.
                Log.e(TAG, "", e);
            }
        }

        mCloudSyncInProgress = false;
    }

    /**
     * Reads the whole snapshot and overwrites targetPath. The callback fires only after the write
     * succeeds. It returns null in every case. The finally block always discards the snapshot,
     * since a load commits nothing back.
     */
    private byte[] loadCloudSave(Snapshot snapshot, String targetPath) {
        try {
            byte[] data = snapshot.getSnapshotContents().readFully();
            Log.i(TAG, "Successfully loaded cloud save data, progress: " + (int) snapshot.getMetadata().getProgressValue());

            FileOutputStream outputStream = new FileOutputStream(new File(targetPath));
            outputStream.write(data);
            outputStream.close();

            if(cloudSaveCallback != null)
                unityMainThreadHandler.post(() -> cloudSaveCallback.onSuccessLoad());
        }
        catch (IOException e) {
            Log.e(TAG, "Error while reading Snapshot.", e);
        }
        catch (Exception e) {
            Log.e(TAG, "Error while reading Snapshot.", e);
        }
        finally {
            getSnapshotsClient().discardAndClose(snapshot);
        }

        return null;
    }

    /**
     * Writes the payload and stores progress as metadata, which HIGHEST_PROGRESS later compares
     * when versions conflict. It returns the commit task so that the caller's chain waits for it.
     */
    private com.google.android.gms.tasks.Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, int progress) {
        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(data);

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setProgressValue(progress).build();

        // Save the snapshot.
        return getSnapshotsClient().commitAndClose(snapshot, metadataChange)
                .addOnCompleteListener(task -> {
                    Log.d(TAG, "Cloud save with progress " + progress + " was writed.");
                }).addOnFailureListener(e -> {
                    Log.e(TAG, "Cloud save with progress " + progress + " returned error: " + e);
                });
    }
}
