package com.selnobex.seagatemedia.ui.actions;

import static com.selnobex.seagatemedia.PhoneScreens.openSection;
import static com.selnobex.seagatemedia.PhoneScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A song tapped in one of the drive's folders opens in the phone's music player app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AudioFileActionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDriveFoldersSongOpensInAnotherApp() throws Exception {
        new File(folder.getRoot(), "Music").mkdirs();
        Files.write(new File(folder.getRoot(), "Music/waves.mp3").toPath(), new byte[700]);
        Files.write(new File(folder.getRoot(), "Music/wind.mp3").toPath(), new byte[700]);
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ServiceLocator.get(PermissionManager.class).refreshPermissions();
            // a music player app on the phone
            ComponentName player = new ComponentName("org.player", "org.player.Play");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
            IntentFilter songs = new IntentFilter(Intent.ACTION_VIEW);
            songs.addCategory(Intent.CATEGORY_DEFAULT);
            songs.addDataScheme("http");
            songs.addDataType("audio/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, songs);

            // the drive's one top folder, Music, shows as the drawer's "On Drive"
            openSection(drive.main(), "On Drive");
            tap("waves.mp3");
            Intent[] opened = new Intent[1];
            assertTrue(DriveScreens.idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(opened[0].getAction()), 60000));
            assertEquals("http://" + drive.address() + "/Music/waves.mp3", opened[0].getDataString());
            assertEquals("audio/mpeg", opened[0].getType());
        } finally {
            drive.close();
        }
    }
}
