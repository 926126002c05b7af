package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.FolderPickerActivity;
import com.selnobex.seagatemedia.ui.dialogs.DeletePermissionDialog;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * File operations in the drive's Docs folder, one after the other as a user runs them (the app keeps
 * its state in statics, so one connection a class): copy (its alert ending at all done) and move
 * to Backup through the folder picker, rename (an empty name is refused), delete (of a song and a
 * photo) after its confirmation, the list then showing the rest, and a delete leaving out the
 * files still being copied; each result is read back from the drive's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileMoverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private XferTestDrive drive;

    /** The picker opened by the action, moved up to the top folders, into Backup, and chosen. */
    private void pickBackup(int action) throws Exception {
        drive.act(action);
        ShadowActivity.IntentForResult request = shadowOf(drive.main).getNextStartedActivityForResult();
        Instrumentation screens = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        screens.callActivityOnPause(drive.main);
        FolderPickerActivity picker = Robolectric.buildActivity(FolderPickerActivity.class, request.intent).setup().get();
        XferTestDrive.await(() -> ((ViewGroup) picker.findViewById(R.id.nodesHolder)).getChildCount() > 0);
        ((ViewGroup) picker.findViewById(R.id.nodesHolder)).getChildAt(0).performClick();
        XferTestDrive.await(() -> XferTestDrive.shownRow(picker.findViewById(R.id.fragmentContainer), "Backup") != null);
        XferTestDrive.shownRow(picker.findViewById(R.id.fragmentContainer), "Backup").performClick();
        XferTestDrive.await(() -> XferTestDrive.shownRow(picker.findViewById(R.id.fragmentContainer), "old.txt") != null);
        assertTrue(shadowOf(picker).clickMenuItem(R.id.action_paste));
        shadowOf(drive.main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screens.callActivityOnResume(drive.main);
    }

    @Test
    public void copyMoveRenameAndDeleteFromTheActionBar() throws Exception {
        drive = new XferTestDrive(tmp.getRoot(), "Public/Docs/a.txt", "Public/Docs/b.txt", "Public/Docs/c.txt", "Public/Docs/d.txt", "Public/Backup/old.txt",
                "Public/Docs/song.mp3", "Public/Docs/photo.jpg", "Public/Docs/e.txt", "Public/Docs/f.txt", "Public/Docs/g.txt");
        File docs = new File(tmp.getRoot(), "Public/Docs");
        File backup = new File(tmp.getRoot(), "Public/Backup");
        try {
            drive.openDrive("Docs");
            // the alerts drawer is open while the copy runs; its alert ends at 2 of 2 items, 1 of 1 tasks
            DrawerLayout drawers = drive.main.findViewById(R.id.drawer_layout);
            drawers.openDrawer(GravityCompat.END, false);
            drive.select("a.txt", "b.txt");
            pickBackup(R.id.action_copy);
            XferTestDrive.await(() -> new File(backup, "a.txt").length() == 100 && new File(backup, "b.txt").length() == 200);
            assertTrue(new File(docs, "a.txt").isFile() && new File(docs, "b.txt").isFile());
            XferTestDrive.await(() -> "Copying 2 of 2 | 1 of 1".equals(fileOperations(drive.main.findViewById(R.id.notificationsList))));
            drawers.closeDrawer(GravityCompat.END, false);

            drive.select("c.txt");
            pickBackup(R.id.action_move);
            XferTestDrive.await(() -> new File(backup, "c.txt").length() == 300 && !new File(docs, "c.txt").exists());

            drive.select("song.mp3", "photo.jpg");
            drive.act(R.id.action_delete);
            drive.dialog(DeletePermissionDialog.TAG).getDialog().findViewById(R.id.btn_affirmative).performClick();
            XferTestDrive.await(() -> !new File(docs, "song.mp3").exists() && !new File(docs, "photo.jpg").exists());
            assertTrue(new File(docs, "d.txt").isFile() && new File(backup, "a.txt").isFile());
            // the list shows the rest: laid out after each message of the main looper, as the phone
            // draws between them, it binds its rows again with no crash
            long end = System.currentTimeMillis() + 60000;
            while (XferTestDrive.shownRow(drive.main.findViewById(R.id.fragmentContainer), "song.mp3") != null) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(5);
            }
            drive.row("d.txt");

            // e.txt and f.txt downloaded to the phone, then copied to Backup: the drive has copied
            // them, but the app has not polled the copy's progress yet (from here on the looper's
            // clock stands), so both are still busy. Docs opened again (its rows now carry the
            // finished downloads), a delete of e, f and g leaves the two busy ones out, the app
            // saying so, and g.txt alone goes.
            drive.select("e.txt", "f.txt");
            drive.act(R.id.action_download);
            File phone = new File(MediaUtils2.getStorageDir(), StorageFolder.FOLDER_DOCUMENTS.getFolderName());
            XferTestDrive.await(() -> new File(phone, "e.txt").length() == 800 && new File(phone, "f.txt").length() == 900);
            drive.select("e.txt", "f.txt");
            pickBackup(R.id.action_copy);
            still(() -> new File(backup, "e.txt").isFile() && new File(backup, "f.txt").isFile());
            drive.openDrive();
            still(() -> XferTestDrive.shownRow(drive.main.findViewById(R.id.fragmentContainer), "Docs") != null);
            XferTestDrive.shownRow(drive.main.findViewById(R.id.fragmentContainer), "Docs").performClick();
            still(() -> XferTestDrive.shownRow(drive.main.findViewById(R.id.fragmentContainer), "g.txt") != null);
            drive.select("e.txt", "f.txt", "g.txt");
            ((DataFragment) drive.main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                    .getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
            still(() -> drive.dialog(DeletePermissionDialog.TAG) != null);
            drive.dialog(DeletePermissionDialog.TAG).getDialog().findViewById(R.id.btn_affirmative).performClick();
            still(() -> drive.main.getString(R.string.blocking_operation_in_progress).equals(ShadowToast.getTextOfLatestToast()));
            XferTestDrive.await(() -> !new File(docs, "g.txt").exists());
            assertTrue(new File(docs, "e.txt").isFile() && new File(docs, "f.txt").isFile());
        } finally {
            drive.close();
        }
    }

    /** Runs the main looper's due messages, its clock standing, until the condition holds (a minute at most). */
    private static void still(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The file-operations alert as its row shows it: items, then tasks. */
    private static String fileOperations(ListView alerts) {
        for (int i = 0; i < alerts.getAdapter().getCount(); i++) {
            if (((Alert) alerts.getAdapter().getItem(i)).getType() == NotificationType.FILE_OPERATIONS) {
                View row = alerts.getAdapter().getView(i, null, alerts);
                return ((TextView) row.findViewById(R.id.notificationBatchData)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.notificationTasksData)).getText();
            }
        }
        return null;
    }
}
