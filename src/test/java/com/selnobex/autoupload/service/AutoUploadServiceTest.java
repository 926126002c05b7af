package com.selnobex.autoupload.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
import com.selnobex.seagatemedia.ui.activities.SettingsScreens;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Auto-upload turned on in the settings list; two photos the phone's camera takes afterwards
 * reach the drive's folder, and a network change on the way is forwarded to the upload service.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DriveScreens drive;

    @After
    public void disconnect() throws Exception {
        if (drive != null) {
            drive.close();
        }
    }

    @Test
    public void newCameraPhotosReachTheDrive() throws Exception {
        Application app = connectWithUploadService();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsScreens.click(SettingsScreens.section(settings, R.string.autoupload_settings), R.string.pref_key_enable_autoupload);
        // The upload service watches the phone's photos once auto-upload is on.
        assertTrue(DriveScreens.idleUntil(() -> !shadowOf(app.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty(), 60000));

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        byte[][] photos = {"first photo".getBytes("UTF-8"), "second photo".getBytes("UTF-8")};
        for (int i = 0; i < photos.length; i++) {
            File photo = new File(camera, "IMG_" + i + ".jpg");
            Files.write(photo.toPath(), photos[i]);
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, photo.getPath());
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            row.put(MediaStore.MediaColumns.SIZE, photos[i].length);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        app.sendBroadcast(change);

        File[] uploaded = new File[2];
        File under = new File(folder.getRoot(), "drive/Public");
        assertTrue(DriveScreens.idleUntil(() -> (uploaded[0] = find(under, "IMG_0.jpg")) != null
                && (uploaded[1] = find(under, "IMG_1.jpg")) != null, 90000));
        for (int i = 0; i < photos.length; i++) {
            assertArrayEquals(photos[i], Files.readAllBytes(uploaded[i].toPath()));
        }
    }

    /**
     * Only DCIM/Camera ticked in the auto-upload settings' folder list: its photos reach the drive,
     * those of the sibling folder DCIM/Camera2 do not, not even by a later upload.
     */
    @Test
    public void onlyTheTickedFolderReachesTheDrive() throws Exception {
        Application app = connectWithUploadService();
        // The phone holds a photo in each folder, so the settings list offers both.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        addPhoto(app, camera, "IMG_0.jpg");
        addPhoto(app, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera2"), "PRIVATE_0.jpg");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen autoUpload = SettingsScreens.section(settings, R.string.autoupload_settings);
        SettingsScreens.click(autoUpload, R.string.pref_key_enable_autoupload);
        SettingsScreens.idle(200);
        SettingsScreens.click(autoUpload, R.string.pref_key_all_media);
        SettingsScreens.idle(200);
        CheckBoxPreference ticked = null;
        ListAdapter rows = autoUpload.getRootAdapter();
        for (int i = 0; i < rows.getCount() && ticked == null; i++) {
            if (rows.getItem(i) instanceof CheckBoxPreference
                    && camera.getPath().equals(String.valueOf(((CheckBoxPreference) rows.getItem(i)).getSummary()))) {
                autoUpload.onItemClick(null, null, i, 0);
                ticked = (CheckBoxPreference) rows.getItem(i);
            }
        }
        assertTrue(ticked != null && ticked.isChecked());

        File under = new File(folder.getRoot(), "drive/Public");
        assertTrue(DriveScreens.idleUntil(() -> find(under, "IMG_0.jpg") != null, 90000));
        // A further upload: the camera's next photo.
        addPhoto(app, camera, "IMG_1.jpg");
        assertTrue(DriveScreens.idleUntil(() -> find(under, "IMG_1.jpg") != null, 90000));
        assertNull(find(under, "PRIVATE_0.jpg"));
    }

    /**
     * The phone with its photos readable, connected to the drive (its data folder "Public", where
     * uploads go), and the system binding the app's own upload service when asked to.
     */
    private Application connectWithUploadService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
        folder.newFolder("drive", "Public");
        drive = DriveScreens.connect(new File(folder.getRoot(), "drive"));
        AutoUploadService service = Robolectric.buildService(AutoUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoUploadService.class), service.onBind(null));
        return app;
    }

    /** A photo written to dir and added to the phone's media store, as a camera app does. */
    private static void addPhoto(Application app, File dir, String name) throws Exception {
        dir.mkdirs();
        File photo = new File(dir, name);
        Files.write(photo.toPath(), name.getBytes("UTF-8"));
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getPath());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.MediaColumns.SIZE, photo.length());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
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
