package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.TransferItem;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * X8: another app shares a phone file with the app (ACTION_SEND) while the drive is connected: the
 * app's share screen takes it and lists it, and tells what the drive allows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSharedFileIsListedWithWhatTheDriveAllows() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DriveScreens drive = DriveScreens.connect(tmp.newFolder("drive"));
        try {
            File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
            pictures.mkdirs();
            File photo = new File(pictures, "gift.jpg");
            Files.write(photo.toPath(), new byte[5000]);
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));

            List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0);
            assertEquals(ShareTargetActivity.class.getName(), targets.get(0).activityInfo.name);
            ShareTargetActivity screen = Robolectric.buildActivity(ShareTargetActivity.class, share).setup().get();
            ListView list = screen.findViewById(R.id.shareList);
            TextView info = screen.findViewById(R.id.share_info);
            assertTrue(DriveScreens.idleUntil(() -> list.getAdapter().getCount() == 1 && info.getText().length() > 0, 60000));
            assertEquals(photo.getPath(), ((TransferItem) list.getAdapter().getItem(0)).getPath());
            // this drive's firmware (Phoenix and later) takes no uploads from the share screen: it says so
            Button upload = screen.findViewById(R.id.action_upload);
            assertFalse(upload.isEnabled());
            assertEquals(String.format(screen.getString(R.string.incoming_share_notification_upload_not_supported),
                    ServiceLocator.get(BusinessManager.class).mediaState.getConnectedDevice().getName()), info.getText().toString());
        } finally {
            drive.close();
        }
    }
}
