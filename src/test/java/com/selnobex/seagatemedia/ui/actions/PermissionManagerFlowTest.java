package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.PhoneScreens;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A download from the drive without the storage permission asks for it first (a snackbar,
 * then the system's request); once the user grants it, the action bar's download reaches the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerFlowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadAsksForStorageFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XferTestDrive drive = new XferTestDrive(tmp.getRoot(), false, "Public/Docs/a.txt", "Public/Docs/b.txt");
        try {
            drive.openDrive("Docs");
            drive.select("a.txt");
            drive.act(R.id.action_download);
            // the app says why it asks, then asks when the user taps the snackbar's OK
            View[] ok = new View[1];
            assertTrue(DriveScreens.idleUntil(() -> (ok[0] = PhoneScreens.findInWindows(drive.main.getString(R.string.ok))) != null, 60000));
            ok[0].performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(drive.main).getLastRequestedPermission();
            assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            File phone = new File(MediaUtils2.getStorageDir(), StorageFolder.FOLDER_DOCUMENTS.getFolderName());
            assertFalse(new File(phone, "a.txt").exists());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            drive.main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            drive.act(R.id.action_download);
            assertTrue(DriveScreens.idleUntil(() -> new File(phone, "a.txt").length() == 100, 60000));
            assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "Public/Docs/a.txt").toPath()),
                    Files.readAllBytes(new File(phone, "a.txt").toPath()));
        } finally {
            drive.close();
        }
    }
}
