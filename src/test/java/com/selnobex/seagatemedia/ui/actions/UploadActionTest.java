package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertArrayEquals;

import android.os.Build;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.PhoneScreens;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X2: two phone files selected in the phone's content and uploaded, read back from the drive's folder. */
@RunWith(RobolectricTestRunner.class)
public class UploadActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadPutsThePhoneFilesOnTheDrive() throws Exception {
        XferTestDrive drive = new XferTestDrive(tmp.getRoot(), "Public/Docs/a.txt");
        try {
            File p1 = PhoneScreens.phoneFile("Download/p1.txt", 1000);
            File p2 = PhoneScreens.phoneFile("Download/p2.txt", 2000);
            Files.write(p2.toPath(), XferTestDrive.bytes(2000));
            drive.open(drive.main.getString(R.string.menufrag_on, Build.MODEL), "Download");
            drive.select("p1", "p2");
            drive.act(R.id.action_upload);

            File[] found = new File[2];
            XferTestDrive.await(() -> (found[0] = find(tmp.getRoot(), "p1.txt")) != null && found[0].length() == 1000
                    && (found[1] = find(tmp.getRoot(), "p2.txt")) != null && found[1].length() == 2000);
            assertArrayEquals(Files.readAllBytes(p2.toPath()), Files.readAllBytes(found[1].toPath()));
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
