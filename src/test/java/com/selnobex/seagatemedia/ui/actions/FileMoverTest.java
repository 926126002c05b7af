package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.model.ServiceVersion;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * X3, X4, X5 on the drive, as the selection's action runs them (ActionExecutor): copy and move
 * to a chosen folder, delete, and create a folder; the results are read back from the drive's
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileMoverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private XferTestDrive drive;
    private BusinessManager business;

    @Before
    public void setUp() throws Exception {
        drive = new XferTestDrive(tmp.newFolder("drive"));
        business = ServiceLocator.get(BusinessManager.class);
        business.mediaState.addService(new ServiceVersion("createFolder"));
        new File(drive.root, "Backup").mkdirs();
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    private boolean run(ItemAction action, String name, String path, FileEntry... entries) {
        DocumentLists<FileEntry> selection = new DocumentLists<FileEntry>();
        selection.setItems(java.util.Arrays.asList(entries));
        return business.actionExecutor.executeAction(selection, action, name, path,
                ContentListType.REMOTE_CONTENT, null, null);
    }

    @Test
    public void copyReachesTheChosenFolder() throws Exception {
        final File a = drive.put("Docs/a.txt", XferTestDrive.bytes(10));
        run(ItemAction.COPY, "/Backup", null, drive.entry("/Docs/a.txt", 10));
        XferTestDrive.await(() -> new File(drive.root, "Backup/a.txt").isFile());
        assertTrue(a.isFile());
    }

    @Test
    public void moveTakesTheFileToTheChosenFolder() throws Exception {
        final File b = drive.put("Docs/b.txt", XferTestDrive.bytes(20));
        run(ItemAction.MOVE, "/Backup", null, drive.entry("/Docs/b.txt", 10));
        XferTestDrive.await(() -> new File(drive.root, "Backup/b.txt").isFile() && !b.exists());
    }

    @Test
    public void deleteRemovesTheFileFromTheDrive() throws Exception {
        final File c = drive.put("Docs/c.txt", XferTestDrive.bytes(10));
        run(ItemAction.DELETE, null, null, drive.entry("/Docs/c.txt", 10));
        XferTestDrive.await(() -> !c.exists());
    }

    @Test
    public void createFolderMakesTheFolderOnTheDrive() throws Exception {
        business.actionExecutor.createFolder(Collections.singletonList("/Docs/New folder"), false);
        XferTestDrive.await(() -> new File(drive.root, "Docs/New folder").isDirectory());
        assertFalse(new File(drive.root, "New folder").exists());
    }
}
