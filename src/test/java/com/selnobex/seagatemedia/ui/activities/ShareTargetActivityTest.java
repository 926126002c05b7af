package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import com.selnobex.seagatemedia.businesscommon.TransferItem;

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
import org.robolectric.shadows.ShadowStatFs;

/**
 * Another app shares a phone file, then a link, with the app (ACTION_SEND) while a drive that
 * takes uploads from the share screen (firmware older than Phoenix) is connected: the share screen
 * lists each, and upload puts the file, and the download of the link, on the drive.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSharedFileIsListedAndUploadedToTheDrive() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("nas.revision", "1.3.7.003");
        File folder = tmp.newFolder("drive");
        DriveScreens drive = DriveScreens.connect(folder);
        try {
            File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
            pictures.mkdirs();
            File photo = new File(pictures, "gift.jpg");
            byte[] bytes = new byte[5000];
            new java.util.Random(8).nextBytes(bytes);
            Files.write(photo.toPath(), bytes);
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));

            shareAndSave(share, photo.getPath(), folder, photo, bytes);

            // a shared link (here a file that the drive serves) is downloaded, then saved on the drive
            File page = new File(folder, "Web/page.txt");
            page.getParentFile().mkdirs();
            Files.write(page.toPath(), bytes);
            String link = "http://" + drive.address() + "/Web/page.txt";
            shareAndSave(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see " + link),
                    link, folder, page, bytes);
        } finally {
            drive.close();
            System.clearProperty("nas.revision");
        }
    }

    private static void shareAndSave(Intent share, String path, File drive, File source, byte[] bytes) throws Exception {
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0);
        assertEquals(ShareTargetActivity.class.getName(), targets.get(0).activityInfo.name);
        ShareTargetActivity screen = Robolectric.buildActivity(ShareTargetActivity.class, share).setup().get();
        ListView list = screen.findViewById(R.id.shareList);
        TextView info = screen.findViewById(R.id.share_info);
        assertTrue(DriveScreens.idleUntil(() -> list.getAdapter().getCount() == 1 && info.getText().length() > 0, 60000));
        assertEquals(path, ((TransferItem) list.getAdapter().getItem(0)).getPath());
        Button upload = screen.findViewById(R.id.action_upload);
        assertTrue(upload.isEnabled());
        upload.performClick();
        File[] sent = new File[1];
        assertTrue(DriveScreens.idleUntil(() -> (sent[0] = find(drive, source)) != null && sent[0].length() == bytes.length, 60000));
        assertArrayEquals(bytes, Files.readAllBytes(sent[0].toPath()));
    }

    /** The file of the source's name under dir, other than the source itself. */
    private static File find(File dir, File source) {
        for (File each : dir.listFiles()) {
            File found = each.isDirectory() ? find(each, source) : each.getName().equals(source.getName()) && !each.equals(source) ? each : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
