package com.selnobex.seagatemedia.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.SettingsScreens;
import com.selnobex.seagatemedia.ui.dialogs.FileBrowserDialog;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drive settings' file browser entry, tapped, asks the drive for its file-browser app and goes by its answer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileBrowserEntryAsksTheDriveForItsApp() throws Exception {
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            PreferenceScreen server = SettingsScreens.fromMenu(drive.main(), R.string.server_settings);
            SettingsScreens.click(server, R.string.pref_key_file_browser);
            // The loading dialog shows at once, as a phone draws it before the drive answers.
            shadowOf(Looper.getMainLooper()).idle();

            // The drive's file browser is mobile friendly; its address is fetched through remote access,
            // which has no account here.
            String failed = drive.main().getString(R.string.turn_pass_on_unsuccessful_message);
            assertTrue(DriveScreens.idleUntil(() -> ShadowToast.showedToast(failed), 20000));
            String asked = get(drive, "logs/nas.log");
            assertTrue(asked, asked.contains("GET /apps/filebrowser\n") && asked.contains("GET /apps/filebrowser/info\n"));

            ((DrawerLayout) drive.main().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
            ListView alerts = drive.main().findViewById(R.id.notificationsList);
            assertTrue(DriveScreens.idleUntil(() -> {
                for (int i = 0; i < alerts.getAdapter().getCount(); i++) {
                    if (((Alert) alerts.getAdapter().getItem(i)).getType() == NotificationType.FILE_BROWSER) {
                        return true;
                    }
                }
                return false;
            }, 20000));
        } finally {
            drive.close();
        }
    }

    /** The drive's file browser address, answered again while its dialog still shows, opens the dialog again. */
    @Test
    public void fileBrowserDialogAskedForAgainWhileShowingOpensAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserDialog.newInstance("http://drive/apps/filebrowser", "Cancel", "Go")
                         .show(host.getFragmentManager(), FileBrowserDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        FileBrowserDialog again = FileBrowserDialog.newInstance("http://drive/apps/filebrowser", "Cancel", "Go");
        again.show(host.getFragmentManager(), FileBrowserDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isAdded());
    }

    private static String get(DriveScreens drive, String path) {
        try (InputStream in = new URL(drive.nas().getBaseUrl() + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
