package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertArrayEquals;

import com.selnobex.seagatemedia.Port80;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;

import java.io.File;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X2: uploading a phone file to the drive, read back from the drive's folder. */
@RunWith(RobolectricTestRunner.class)
public class UploadActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private XferTestDrive drive;
    private FileLock port80;

    @Before
    public void setUp() throws Exception {
        port80 = Port80.lock();
        drive = new XferTestDrive(tmp.newFolder("drive"), 80);
    }

    @After
    public void tearDown() throws Exception {
        drive.stop();
        port80.release();
    }

    @Test
    public void uploadPutsThePhoneFileOnTheDrive() throws Exception {
        final byte[] content = XferTestDrive.bytes(120 * 1024);
        File phone = new File(tmp.newFolder("phone"), "holiday.jpg");
        Files.write(phone.toPath(), content);

        FileOperation upload = OperationFactory.createOperation(ItemAction.UPLOAD, null);
        upload.setItems(Collections.singletonList(new LocalFile2(phone.getName(),
                phone.getAbsolutePath(), phone.getParent(), "image/jpeg", false, false)));
        upload.execute();

        final File[] found = new File[1];
        XferTestDrive.await(() -> (found[0] = find(drive.root, phone.getName())) != null
                && found[0].length() == content.length);
        assertArrayEquals(content, Files.readAllBytes(found[0].toPath()));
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
