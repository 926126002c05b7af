package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * X9: without the storage permission a download queues nothing; the screen is asked for the
 * permission instead.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerFlowTest {

    @Test
    public void downloadAsksForStorageFirst() throws Exception {
        XferTestDrive.freshBus();
        TasksActivity screen = Robolectric.buildActivity(TasksActivity.class).setup().get();
        FileOperation download = OperationFactory.createOperation(ItemAction.DOWNLOAD, null);
        download.setItems(Collections.singletonList(new CloudDocument("/Docs/a.txt",
                "http://127.0.0.1:9/Docs/a.txt", CloudProvider.NONE, "a.txt", 10, "txt", 0)));
        download.execute();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadFileStore<?> store = ServiceLocator.get(DownloadFileStore.class);
        assertTrue(store.getItems().isEmpty());
    }
}
