package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertArrayEquals;

import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;

import java.io.File;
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

    @Before
    public void setUp() throws Exception {
        drive = new XferTestDrive(tmp.newFolder("drive"), 80);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // DIAG
    }

    @After
    public void tearDown() {
        drive.stop();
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

        XferTestDrive.settle(3000); // DIAG
        com.selnobex.seagatemedia.businesscommon.store.UploadFileStore st = com.selnobex.seagatemedia.util.ServiceLocator.get(com.selnobex.seagatemedia.businesscommon.store.UploadFileStore.class); // DIAG
        for (Object o : st.getItems()) { com.selnobex.seagatemedia.businesscommon.UploadFile u = (com.selnobex.seagatemedia.businesscommon.UploadFile) o; // DIAG
            com.selnobex.seagatemedia.businesscommon.UploadController c = (com.selnobex.seagatemedia.businesscommon.UploadController) st.getTask(u); // DIAG
            System.err.println("DIAG " + u.getState() + " off=" + u.getOffset() + " task=" + (c == null ? null : c.getUploadTask()) + " lan=" + com.selnobex.seagatemedia.util.ServiceLocator.get(com.selnobex.seagatemedia.business.BusinessManager.class).actionController.isLanEnabled() + " wan=" + com.selnobex.seagatemedia.util.ServiceLocator.get(com.selnobex.seagatemedia.business.BusinessManager.class).actionController.isWanEnabled()); } // DIAG
        System.err.println("DIAG lan=" + com.selnobex.seagatemedia.util.ServiceLocator.get(com.selnobex.seagatemedia.business.BusinessManager.class).actionController.isLanEnabled() + " wan=" + com.selnobex.seagatemedia.util.ServiceLocator.get(com.selnobex.seagatemedia.business.BusinessManager.class).actionController.isWanEnabled() + " items=" + st.getItems().size() + " perm=" + com.selnobex.seagatemedia.businesscommon.PermissionManager.isStorageGranted()); // DIAG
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
