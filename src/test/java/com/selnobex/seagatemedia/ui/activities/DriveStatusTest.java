package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the settings list: the status screen shows the drive's connected clients, data
 * rate and battery; the power screen its battery (the stand-in runs charged full).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveStatusTest {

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
    public void statusShowsTheDrivesClientsDataRateAndBattery() throws Exception {
        Activity info = open(R.string.about_settings, R.string.pref_key_report_connected_users, InfoActivity.class);
        LinearLayout clients = (LinearLayout) info.findViewById(R.id.clients_holder);
        TextView rates = (TextView) info.findViewById(R.id.transfer_rates);
        String rate = info.getString(R.string.info_transfer_rates) + " ";
        assertTrue(DriveScreens.idleUntil(() -> clients.getChildCount() > 0 && rates.getText().toString().startsWith(rate)
                && "100%".equals(text(info, R.id.battery_percent)), 60000));
        // The phone, as the drive sees it on its loopback.
        assertTrue(text(clients.getChildAt(0), R.id.clientIpAdress).matches("127\\.0\\.0\\.\\d+"));
    }

    @Test
    public void powerSettingsShowTheDrivesBattery() throws Exception {
        Activity power = open(R.string.server_settings, R.string.pref_key_eco_mode, FrameActivity.class);
        // Full on mains, the drive reports charging 0, shown as not charging.
        assertTrue(DriveScreens.idleUntil(() -> "100%".equals(text(power, R.id.battery_percent))
                && "Battery (not charging)".equals(text(power, R.id.battery_status)), 60000));
    }

    /** Connects, taps the entry of the settings list's section and returns the screen it starts. */
    private Activity open(int section, int entry, Class<? extends Activity> screen) throws Exception {
        drive = DriveScreens.connect(folder.getRoot());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsScreens.click(SettingsScreens.section(settings, section), entry);
        Intent[] next = new Intent[1];
        assertTrue(DriveScreens.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()), 60000));
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
