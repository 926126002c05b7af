package com.selnobex.seagatemedia.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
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

/** T4: restart the drive from the drive settings screen, confirmed in the preference's dialog. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogPreferenceTest {

    @Test
    public void confirmedRestartSendsRebootToTheDrive() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        NasStandIn nas = NasStandIn.start(root, 0);
        try {
            settle(3000);
            ServiceLocator.get(BusinessManager.class).mediaState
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

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
