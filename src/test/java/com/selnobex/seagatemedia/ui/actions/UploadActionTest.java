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

    private nas.NasStandIn drive;
    private File root;
    private FileLock port80;

    @Before
    public void setUp() throws Exception {
        port80 = Port80.lock();
        root = tmp.newFolder("drive");
        drive = nas.NasStandIn.start(root, 80);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.selnobex.seagatemedia.util.ServiceLocator.get(com.selnobex.seagatemedia.businesscommon.PermissionManager.class).refreshPermissions();
        // The start's connection check finds no drive first; the drive is chosen after it.
        com.selnobex.seagatemedia.DriveScreens.idleUntil(() -> false, 3000);
        com.selnobex.seagatemedia.util.ServiceLocator.get(com.selnobex.seagatemedia.business.BusinessManager.class).mediaState
                .setPrimaryServer(new com.selnobex.seagatemedia.uicommon.args.UPnPDevice("drive", "http://127.0.0.1", false, true));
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
        XferTestDrive.await(() -> (found[0] = find(root, phone.getName())) != null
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
