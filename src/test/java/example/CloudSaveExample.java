/*
 * Plays Unity's part against CloudSave and prints each outcome. It saves a temporary file to
 * slot1, loads it into a second file, shows and dismisses a dialog, copies text to the clipboard
 * and asks for a review. ShadowLog goes to standard output, so CloudSave's own log lines appear
 * between the prints.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.dalvaren.cloudsave.CloudSave;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Does Unity's part: sets the current activity and calls CloudSave as a game script would,
 * printing what each call gave: {@code mvn -B test -Dtest=CloudSaveExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveExample {

    /**
     * saveToCloud returns at once, and a load that finds the save running is skipped, so this waits
     * for the save to land.
     */
    public static void awaitSave() throws InterruptedException {
        // Polls the log every 10 ms, with no time limit, until CloudSave logs a line starting
        // "Completed saving".
        while (ShadowLog.getLogsForTag("CloudSave").stream().noneMatch(l -> l.msg.startsWith("Completed saving")))
            Thread.sleep(10);
        // The extra 100 ms gives the saving thread time to finish whatever follows that log line.
        Thread.sleep(100);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudSave.registerCallback(() -> System.out.println("onSuccessLoad called"));

        File save = File.createTempFile("save", ".dat");
        Files.write(save.toPath(), "level=3;gold=120".getBytes());
        CloudSave.getInstance().saveToCloud(save.getPath(), "slot1", 3);
        awaitSave();

        // The load writes slot1's bytes here, so the print below shows level=3;gold=120.
        File loaded = new File(save.getParent(), "loaded.dat");
        CloudSave.getInstance().loadCloudSave(loaded.getPath(), "slot1");
        // The load calls back through the main looper, so idling it prints "onSuccessLoad called".
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("loaded file holds: " + new String(Files.readAllBytes(loaded.toPath())));

        CloudSave.showDialog("Saved", "Your game is in the cloud.", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog showing: " + dialog.isShowing() + ", title: " + shadowOf(dialog).getTitle()
                + ", message: " + shadowOf(dialog).getMessage());
        // Pressing OK and idling the looper dismisses the dialog, so the next print shows false.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog showing after OK: " + dialog.isShowing());

        CloudSave.copyToClipboard("FRIEND-CODE-42");
        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard holds: " + clipboard.getPrimaryClip().getItemAt(0).getText());

        // With the stub, this only logs the activity, and ShadowLog prints that line.
        CloudSave.showReview();
    }
}
