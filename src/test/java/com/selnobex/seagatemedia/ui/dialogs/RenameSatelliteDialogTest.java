package com.selnobex.seagatemedia.ui.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.Button;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
import com.selnobex.seagatemedia.util.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T2: renaming the drive from its settings refuses an empty name. */
@RunWith(RobolectricTestRunner.class)
public class RenameSatelliteDialogTest {

    @Test
    public void emptyNameCannotBeConfirmed() {
        Intent intent = new Intent("com.selnobex.seagatemedia.settings.SERVER_SETTINGS");
        intent.setClass(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Preference rename = activity.getPreferenceScreen().findPreference(activity.getString(R.string.pref_key_change_name));
        SettingsPreferences.handlePreferenceClick(activity, rename, null);
        shadowOf(Looper.getMainLooper()).idle();

        RenameSatelliteDialog dialog = (RenameSatelliteDialog) activity.getFragmentManager()
                .findFragmentByTag(SettingsActivity.class.getSimpleName());
        EditText name = (EditText) dialog.getView().findViewById(R.id.new_satellite_name);
        Button ok = (Button) dialog.getView().findViewById(R.id.btn_affirmative);
        name.setText("Drive 2");
        assertTrue(ok.isEnabled());
        name.setText("");
        assertFalse(ok.isEnabled());
    }
}
