package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * X7: sharing a phone file out of the app opens the chooser with the file as a stream of the
 * app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionTest {

    @Test
    public void shareSendsThePhoneFileThroughTheChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceLocator.get(PermissionManager.class).refreshPermissions();
        XferTestDrive.freshBus();
        TasksActivity screen = Robolectric.buildActivity(TasksActivity.class).setup().get();
        File phone = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
        phone.getParentFile().mkdirs();
        Files.write(phone.toPath(), new byte[] {1, 2, 3});
        FileEntry entry = new CloudDocument(null, phone.getPath(), CloudProvider.NONE, "notes.txt", 3,
                "txt", 0);

        DocumentLists<FileEntry> selection = new DocumentLists<FileEntry>();
        selection.setItems(Collections.singletonList(entry));
        ServiceLocator.get(BusinessManager.class).actionExecutor.executeAction(selection,
                ItemAction.SHARE_FILES, null, null, ContentListType.LOCAL_CONTENT, null, null);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selnobex.goflexsatellite", stream.getAuthority());
    }
}
