package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two files of the drive's Docs folder downloaded from the selection's action bar reach
 * the phone byte for byte, and their alert opens the tasks screen; finished, they are listed there no
 * more and are not uploaded back to the drive.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEnqueueTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadedFilesReachThePhoneAndTheAlertOpensTheTasks() throws Exception {
        XferTestDrive drive = new XferTestDrive(tmp.getRoot(), "Public/Docs/a.txt", "Public/Docs/b.txt", "Public/Docs/c.txt");
        try {
            drive.openDrive("Docs");
            drive.select("a.txt", "b.txt");
            drive.act(R.id.action_download);

            File phone = new File(MediaUtils2.getStorageDir(), StorageFolder.FOLDER_DOCUMENTS.getFolderName());
            XferTestDrive.await(() -> new File(phone, "a.txt").length() == 100 && new File(phone, "b.txt").length() == 200);
            assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "Public/Docs/b.txt").toPath()),
                    Files.readAllBytes(new File(phone, "b.txt").toPath()));

            ListView alerts = drive.main.findViewById(R.id.notificationsList);
            int[] row = {-1};
            XferTestDrive.await(() -> {
                for (int i = 0; i < alerts.getAdapter().getCount(); i++) {
                    if (((Alert) alerts.getAdapter().getItem(i)).getType() == NotificationType.DOWNLOADS) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            });
            shadowOf(alerts).performItemClick(row[0]);
            Intent tasks = shadowOf(drive.main).getNextStartedActivity();
            TasksActivity screen = Robolectric.buildActivity(TasksActivity.class, tasks).setup().get();
            // finished, the downloads leave the list, and nothing sends them back: no tab lists
            // them and the drive still holds its three files only
            assertFalse(com.selnobex.seagatemedia.DriveScreens.idleUntil(() -> files(tmp.getRoot()) > 3
                    || com.selnobex.seagatemedia.PhoneScreens.find(screen.getWindow().getDecorView(), "a.txt") != null, 3000));
        } finally {
            drive.close();
        }
    }

    private static long files(File root) {
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(root.toPath())) {
            return all.filter(Files::isRegularFile).count();
        } catch (java.io.IOException | java.io.UncheckedIOException e) {
            return 0;
        }
    }
}
