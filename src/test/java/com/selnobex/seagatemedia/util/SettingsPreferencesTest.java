package com.selnobex.seagatemedia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
import com.selnobex.seagatemedia.ui.dialogs.SimpleMessageDialog;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import nas.NasStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T9: the drive settings' file browser entry, tapped, asks the drive for its file-browser app and goes by its answer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

    @Test
    public void fileBrowserEntryAsksTheDriveForItsApp() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        NasStandIn nas = NasStandIn.start(root, 0);
        try {
            settle(3000);
            BusinessManager business = ServiceLocator.get(BusinessManager.class);
            business.mediaState.setPrimaryServer(new UPnPDevice("drive", nas.getBaseUrl(), false, true));
            // The drive was found to offer the file browser, and its media scan is running.
            business.mediaState.setFileBrowserAvailable(true);
            business.mediaState.setScanning(true);
            // The "Server settings" header of the settings list opens this fragment.
            Bundle args = new Bundle();
            args.putString(SettingsActivity.EXTRA_SETTINGS, "server");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                    .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.SettingsFragment.class.getName())
                    .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args)
                    .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
            settle(200);
            PreferenceScreen screen = null;
            for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
                if (f instanceof PreferenceFragment) {
                    screen = ((PreferenceFragment) f).getPreferenceScreen();
                }
            }
            Object fileBrowser = screen.findPreference(activity.getString(R.string.pref_key_file_browser));
            ListAdapter items = screen.getRootAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (items.getItem(i) == fileBrowser) {
                    screen.onItemClick(null, null, i, 0);
                }
            }
            // The drive has its file-browser app, mobile friendly; the drive is not reached locally
            // here, so the screen asks for the app's update instead of opening it.
            long end = System.currentTimeMillis() + 60000;
            while (activity.getFragmentManager().findFragmentByTag(SimpleMessageDialog.TAG) == null
                    && System.currentTimeMillis() < end) {
                settle(100);
            }
            assertTrue(business.mediaState.isFileBrowserSupported());
            SimpleMessageDialog message = (SimpleMessageDialog) activity.getFragmentManager().findFragmentByTag(SimpleMessageDialog.TAG);
            assertEquals(activity.getString(R.string.msg_filebrowser_update_message), message.getArguments().getString("key_extra_message"));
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
