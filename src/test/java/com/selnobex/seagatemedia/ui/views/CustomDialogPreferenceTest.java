package com.selnobex.seagatemedia.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
import com.selnobex.seagatemedia.ui.activities.SettingsScreens;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import nas.NasStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Restart the drive from the drive settings screen, confirmed in the preference's dialog; the confirmations say what they do. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogPreferenceTest {

    @Test
    public void confirmedRestartSendsRebootToTheDrive() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        NasStandIn nas = NasStandIn.start(root, 0);
        try {
            settle(3000);
            ServiceLocator.get(BusinessManager.class).appState
                    .setPrimaryServer(new UPnPDevice("drive", nas.getBaseUrl(), false, true));
            Intent intent = new Intent("com.selnobex.seagatemedia.settings.SERVER_SETTINGS");
            intent.setClass(RuntimeEnvironment.getApplication(), SettingsActivity.class);
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

            PreferenceScreen screen = activity.getPreferenceScreen();
            CustomDialogPreference restart = (CustomDialogPreference) screen.findPreference(activity.getString(R.string.pref_key_restart));
            ListAdapter items = screen.getRootAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (items.getItem(i) == restart) {
                    screen.onItemClick(null, null, i, 0);
                }
            }
            ((AlertDialog) restart.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            long end = System.currentTimeMillis() + 60000;
            while (nas.adminRequests.isEmpty() && System.currentTimeMillis() < end) {
                settle(100);
            }
            assertEquals(List.of("reboot"), nas.adminRequests);
        } finally {
            nas.stop();
        }
    }

    @Test
    public void theRebuildAndRestoreConfirmationsSayWhatTheyDo() throws Exception {
        DriveScreens drive = DriveScreens.connect(Files.createTempDirectory("nas").toFile());
        try {
            MainActivity main = drive.main();
            ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
            SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            PreferenceScreen server = SettingsScreens.section(list, R.string.server_settings);
            assertEquals("Rebuild the media library? The drive scans all its files again, which can take a while.",
                    message(server, R.string.pref_key_rebuild));
            assertEquals("Restore your Wireless Drive to its factory settings? Its name, password and Wi-Fi settings are reset.",
                    message(server, R.string.pref_key_restore));
        } finally {
            drive.close();
        }
    }

    /** Taps the entry keyRes and reads its confirmation's message. */
    private static String message(PreferenceScreen screen, int keyRes) {
        SettingsScreens.click(screen, keyRes);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) screen.findPreference(screen.getContext().getString(keyRes))).getDialog();
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return shown;
    }

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
