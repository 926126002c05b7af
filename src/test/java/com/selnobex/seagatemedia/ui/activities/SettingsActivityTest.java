package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app settings, opened from the main screen's options menu, show the app preferences as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void appSettingsOpenWithTheInternalPlayerTheAppUsesAndATapTurnsItOff() {
        MainActivity main = DriveScreens.startApp(ConnectivityManager.TYPE_WIFI);
        PreferenceScreen app = SettingsScreens.fromMenu(main, R.string.application_settings);
        assertNotNull(app.findPreference(main.getString(R.string.pref_key_download_location)));
        assertNotNull(app.findPreference(main.getString(R.string.pref_key_languages)));
        assertNotNull(app.findPreference(main.getString(R.string.pref_key_usage_data)));

        AppPreferences preferences = ServiceLocator.get(AppPreferences.class);
        assertTrue(preferences.isUseGoflexPlayer());
        assertTrue("the row shows the internal player in use", ((CheckBoxPreference) app.findPreference(main.getString(R.string.pref_key_internal_player))).isChecked());
        SettingsScreens.click(app, R.string.pref_key_internal_player);
        assertFalse("a tap turns the internal player off", preferences.isUseGoflexPlayer());
        assertFalse(((CheckBoxPreference) SettingsScreens.fromMenu(main, R.string.application_settings).findPreference(main.getString(R.string.pref_key_internal_player))).isChecked());
    }
}
