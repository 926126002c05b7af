package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two phone files selected on the phone's content and uploaded reach the drive's folder. */
@RunWith(RobolectricTestRunner.class)
public class UploadActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void selectedPhoneFilesReachTheDrive() throws Exception {
        XferTestDrive drive = new XferTestDrive(tmp.newFolder("drive"), "Public/Docs/a.txt");
        try {
            File trip = new File(Environment.getExternalStorageDirectory(), "Trip");
            trip.mkdirs();
            byte[] first = XferTestDrive.bytes(120 * 1024);
            byte[] second = XferTestDrive.bytes(3000);
            Files.write(new File(trip, "one.jpg").toPath(), first);
            Files.write(new File(trip, "two.jpg").toPath(), second);

            drive.open(drive.main.getString(R.string.menufrag_on, Build.MODEL), "Trip");

            drive.select("one", "two");
            drive.act(R.id.action_upload);

            File[] found = new File[2];
            assertTrue(DriveScreens.idleUntil(() -> (found[0] = find(drive.root, "one.jpg")) != null && found[0].length() == first.length
                    && (found[1] = find(drive.root, "two.jpg")) != null && found[1].length() == second.length, 60000));
            assertArrayEquals(first, Files.readAllBytes(found[0].toPath()));
            assertArrayEquals(second, Files.readAllBytes(found[1].toPath()));
        } finally {
            drive.close();
        }
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            File hit = f.isDirectory() ? find(f, name) : name.equals(f.getName()) ? f : null;
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
