package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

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

/**
 * X1: downloading a file of the drive into the phone's storage, and resuming a paused download
 * from the bytes already there.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEnqueueTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private XferTestDrive drive;

    @Before
    public void setUp() throws Exception {
        drive = new XferTestDrive(tmp.newFolder("drive"));
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    @Test
    public void downloadPutsTheDriveFileIntoThePhoneStorage() throws Exception {
        final byte[] content = XferTestDrive.bytes(300 * 1024);
        drive.put("Documents/report.pdf", content);
        FileEntry entry = drive.entry("/Documents/report.pdf", content.length);

        FileOperation download = OperationFactory.createOperation(ItemAction.DOWNLOAD, null);
        download.setItems(Collections.singletonList(entry));
        download.execute();

        final File local = new File(MediaUtils2.getStorageDir() + "/"
                + StorageFolder.FOLDER_DOCUMENTS.getFolderName() + "/report.pdf");
        final DownloadFileStore<?> store = ServiceLocator.get(DownloadFileStore.class);
        XferTestDrive.await(() -> store.getItems().size() == 1
                && store.getItems().get(0).getState() == TransferControl.TransferState.FINISHED);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void resumeContinuesAPausedDownloadFromItsPartialFile() throws Exception {
        final byte[] content = XferTestDrive.bytes(200 * 1024);
        drive.put("Documents/notes.txt", content);
        DownloadFile item = new DownloadFile();
        item.setServerId("drive-1");
        item.setFilePath(drive.nas.getBaseUrl() + "/Documents/notes.txt");
        item.setFileName("/Documents/notes.txt");
        item.setEntryType(CloudDocument.class.getSimpleName());
        item.setSize((long) content.length);
        File partial = new File(item.getTempPath());
        Files.write(partial.toPath(), java.util.Arrays.copyOf(content, 50 * 1024));

        com.selnobex.seagatemedia.businesscommon.DownloadTask task =
                new com.selnobex.seagatemedia.businesscommon.DownloadTask(item);
        item.setState(TransferControl.TransferState.PAUSED);
        task.start();

        XferTestDrive.await(() -> item.getState() == TransferControl.TransferState.FINISHED);
        assertEquals(content.length, partial.length());
        assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
    }
}
