package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drive settings' advanced info shows the connected drive's address, Wi-Fi channel and security as the drive reports them. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedInfoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DriveScreens drive;

    @After
    public void disconnect() throws Exception {
        drive.close();
    }

    @Test
    public void advancedInfoShowsTheDrivesAddressChannelAndSecurity() throws Exception {
        drive = DriveScreens.connect(folder.getRoot());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsScreens.click(SettingsScreens.section(settings, R.string.server_settings), R.string.pref_key_advanced_info);

        Intent[] next = new Intent[1];
        DriveScreens.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        AdvancedInfoActivity info = Robolectric.buildActivity(AdvancedInfoActivity.class, next[0]).setup().get();
        LinearLayout rows = (LinearLayout) info.findViewById(R.id.advanced_info_root);
        Map<String, String> shown = new HashMap<>();
        DriveScreens.idleUntil(() -> {
            shown.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                shown.put(((TextView) rows.getChildAt(i).findViewById(R.id.propertyName)).getText().toString(),
                        ((TextView) rows.getChildAt(i).findViewById(R.id.popertyValue)).getText().toString());
            }
            return shown.containsKey(info.getString(R.string.wifi_channel));
        }, 10000);
        assertEquals(drive.address(), shown.get(info.getString(R.string.ip_address)));
        // The drive reports channel 6, no password (encryption NONE) and its network security on.
        assertEquals("6", shown.get(info.getString(R.string.wifi_channel)));
        assertEquals(info.getResources().getStringArray(R.array.network_encryption)[0], shown.get(info.getString(R.string.security)));
        assertEquals(info.getString(R.string.on).toUpperCase(), shown.get(info.getString(R.string.firewall)));
    }
}
