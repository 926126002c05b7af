package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.selnobex.seagatemedia.business.service.IncomingShareManager;
import com.selnobex.seagatemedia.business.service.ShareIntentResolver;
import com.selnobex.seagatemedia.businesscommon.TransferItem;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * X8: another app shares phone files into the app: its SEND_MULTIPLE reaches the share screen,
 * which hands the share to the manager, and the files become items to upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetActivityTest {

    @Test
    public void sharedFilesReachTheShareScreenAsUploads() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        File a = new File(pictures, "a.jpg");
        File b = new File(pictures, "b.jpg");
        Files.write(a.toPath(), new byte[] {1, 2, 3});
        Files.write(b.toPath(), new byte[] {4, 5});
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(a));
        streams.add(Uri.fromFile(b));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);

        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(share, 0);
        assertEquals(ShareTargetActivity.class.getName(), targets.get(0).activityInfo.name);

        Robolectric.buildActivity(ShareTargetActivity.class, share).setup();
        IncomingShareManager shares = ServiceLocator.get(IncomingShareManager.class);
        assertNotEquals(0, shares.getLatestId());

        List<TransferItem> items = new ShareIntentResolver().parseShareIntent(share,
                RuntimeEnvironment.getApplication());
        assertEquals(2, items.size());
        assertEquals(a.getPath(), items.get(0).getPath());
        assertTrue(!items.get(0).isShared());
    }
}
