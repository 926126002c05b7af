package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.selnobex.goflexsatellite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T1: the app settings screen, as MainActivity opens it, shows the app preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void appSettingsShowLanguageDownloadLocationAndUsageData() {
        Intent intent = new Intent("com.selnobex.seagatemedia.settings.APP_SETTINGS");
        intent.setClass(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        PreferenceScreen screen = activity.getPreferenceScreen();
        assertNotNull(screen.findPreference(activity.getString(R.string.pref_key_download_location)));
        ListPreference language = (ListPreference) screen.findPreference(activity.getString(R.string.pref_key_languages));
        assertNotNull(language);
        assertNotNull(screen.findPreference(activity.getString(R.string.pref_key_usage_data)));
    }
}
