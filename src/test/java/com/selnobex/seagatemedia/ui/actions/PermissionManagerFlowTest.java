package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X9: without the storage permission, a download from the drive asks for it and queues nothing. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerFlowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadAsksForStorageFirst() throws Exception {
        XferTestDrive drive = new XferTestDrive(tmp.getRoot(), false, "Public/Docs/a.txt", "Public/Docs/b.txt");
        try {
            drive.openDrive("Docs");
            drive.select("a.txt");
            drive.act(R.id.action_download);

            assertTrue(Arrays.asList(shadowOf(drive.main).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            assertEquals(0, ServiceLocator.get(DownloadFileStore.class).getItems().size());
        } finally {
            drive.close();
        }
    }
}
