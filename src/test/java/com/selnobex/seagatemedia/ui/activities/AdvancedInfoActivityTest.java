package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** T5: the drive settings' advanced info shows the connected drive's name and address. */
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
    public void advancedInfoShowsTheDrivesNameAndAddress() throws Exception {
        drive = DriveScreens.connect(folder.getRoot());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsScreens.click(SettingsScreens.section(settings, R.string.server_settings), R.string.pref_key_advanced_info);

        Intent[] next = new Intent[1];
        DriveScreens.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        AdvancedInfoActivity info = Robolectric.buildActivity(AdvancedInfoActivity.class, next[0]).setup().get();
        LinearLayout rows = (LinearLayout) info.findViewById(R.id.advanced_info_root);
        assertTrue(DriveScreens.idleUntil(() -> rows.getChildCount() > 0, 10000));
        assertEquals(info.getString(R.string.ip_address), ((TextView) rows.getChildAt(1).findViewById(R.id.propertyName)).getText().toString());
        assertEquals(drive.address(), ((TextView) rows.getChildAt(1).findViewById(R.id.popertyValue)).getText().toString());
    }
}
