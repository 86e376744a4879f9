/*
 * Robolectric tests that call CloudSave's static entry points after setting
 * UnityPlayer.currentActivity, then check the result in the shared snapshot store, the files, the
 * log, the dialog and the clipboard. A save returns before it finishes, so save tests wait with
 * awaitSave before reading the store. Load callbacks run only when the test idles the main looper.
 * The store is static and shared across tests, so each test uses its own snapshot name.
 */
package com.dalvaren.cloudsave;

import static example.CloudSaveExample.awaitSave;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Calls CloudSave as Unity does, with the stand-in Play Games store as the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {

    /**
     * Nulls are accepted only because the stub ignores its arguments; this client reads the same
     * static store that CloudSave writes to.
     */
    private final SnapshotsClient mCloud = Games.getSnapshotsClient(null, null);

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the snapshot as the store holds it and closes it at once, so the name can be opened
     * again. For a name that was never saved, getResult throws IllegalStateException.
     */
    private Snapshot cloudSnapshot(String name) {
        Snapshot snapshot = mCloud.open(name, false, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS).getResult().getData();
        mCloud.discardAndClose(snapshot);
        return snapshot;
    }

    private static File file(String text) throws Exception {
        File file = File.createTempFile("save", ".dat");
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void saveToCloudPutsTheFileAndProgressInTheNamedSnapshot() throws Exception {
        CloudSave.getInstance().saveToCloud(file("level=3").getPath(), "saved", 3);
        // Without this wait the store might not hold the snapshot yet.
        awaitSave();

        Snapshot snapshot = cloudSnapshot("saved");
        assertArrayEquals("level=3".getBytes(), snapshot.getSnapshotContents().readFully());
        assertEquals(3, snapshot.getMetadata().getProgressValue());
    }

    @Test
    public void missingFileSavesNothingAndLeavesTheNextSaveFree() throws Exception {
        CloudSave.getInstance().saveToCloud("/no/such/file", "missing", 1);
        CloudSave.getInstance().saveToCloud(file("next").getPath(), "next", 2);
        awaitSave();

        // The failed save created no snapshot, so opening without create throws, while the second
        // save still landed with progress 2.
        assertThrows(IllegalStateException.class, () -> cloudSnapshot("missing"));
        assertEquals(2, cloudSnapshot("next").getMetadata().getProgressValue());
    }

    @Test
    public void loadOverwritesTheFileAndCallsBackOnTheRegisteringThread() throws Exception {
        // Seeds the store directly with the bytes and a progress of 5.
        Snapshot snapshot = mCloud.open("loaded", true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS).getResult().getData();
        snapshot.getSnapshotContents().writeBytes("from cloud".getBytes());
        mCloud.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().setProgressValue(5).build());
        // A one-slot array lets the lambda record the thread it ran on.
        Thread[] calledOn = {null};
        CloudSave.registerCallback(() -> calledOn[0] = Thread.currentThread());
        File local = file("old local save");

        CloudSave.getInstance().loadCloudSave(local.getPath(), "loaded");
        // The load has not called back yet; the callback runs only once the main looper is idled,
        // and then on the main thread.
        assertNull(calledOn[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(Looper.getMainLooper().getThread(), calledOn[0]);
        assertEquals("from cloud", new String(Files.readAllBytes(local.toPath())));
        assertTrue(ShadowLog.getLogsForTag("CloudSave").stream().anyMatch(l -> l.msg.endsWith("progress: 5")));
    }

    @Test
    public void loadClosesTheSnapshotSoALaterSaveCanOpenIt() throws Exception {
        // The stub refuses to open a snapshot that is already open, so this later save lands only
        // if the load closed "reopened".
        CloudSave.getInstance().loadCloudSave(file("local").getPath(), "reopened");
        CloudSave.getInstance().saveToCloud(file("saved after load").getPath(), "reopened", 7);
        awaitSave();

        assertEquals(7, cloudSnapshot("reopened").getMetadata().getProgressValue());
    }

    @Test
    public void showDialogShowsTheTextsAndItsButtonClosesIt() {
        CloudSave.showDialog("Title", "Message", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        // Clicking the positive button dismisses the dialog once the main looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copyToClipboardPutsTheTextOnTheClipboard() {
        CloudSave.copyToClipboard("FRIEND-CODE-42");

        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FRIEND-CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void showReviewLaunchesTheFlowOnTheCurrentActivity() {
        // The stub review manager only logs the activity, so that log line shows the flow was
        // launched on the current activity.
        CloudSave.showReview();

        assertTrue(ShadowLog.getLogsForTag("ReviewManager").stream()
                .anyMatch(l -> l.msg.equals("Review flow shown on " + UnityPlayer.currentActivity)));
    }
}
