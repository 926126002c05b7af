package com.selnobex.seagatemedia.ui.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
import com.selnobex.seagatemedia.ui.activities.SettingsScreens;
import com.selnobex.seagatemedia.util.SettingsPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** T2: from the main screen's settings, the drive is renamed (the new name shows once read back) and its password turned on, then off. */
@RunWith(RobolectricTestRunner.class)
public class RenameSatelliteDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renamesTheDriveAndTurnsItsPasswordOnThenOff() throws Exception {
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            MainActivity main = drive.main();
            ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
            SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            shadowOf(main).clearNextStartedActivities();
            PreferenceScreen server = SettingsScreens.section(list, R.string.server_settings);
            SettingsActivity settings = (SettingsActivity) server.getContext();

            assertTrue("the dialog shows the drive's name as the drive reports it", DriveScreens.idleUntil(() -> "Drive".equals(shownName(server, settings)), 20000));
            SettingsScreens.click(server, R.string.pref_key_change_name);
            EditText name = (EditText) dialog(settings, SettingsActivity.class.getSimpleName()).findViewById(R.id.new_satellite_name);
            name.setText("");
            assertFalse(affirmative(settings, SettingsActivity.class.getSimpleName()).isEnabled());
            name.setText("Cellar Drive");
            affirmative(settings, SettingsActivity.class.getSimpleName()).performClick();
            affirmative(settings, DisconnectingDialog.TAG).performClick();
            assertTrue("the drive takes the new name", DriveScreens.idleUntil(() -> get(drive, "getSSID").contains("Cellar Drive"), 20000));
            assertTrue("the new name shows once read back from the drive",
                    DriveScreens.idleUntil(() -> "Cellar Drive".equals(shownName(server, settings)), 20000));

            SettingsScreens.click(server, R.string.pref_key_enable_password);
            ((EditText) dialog(settings, TurnPasswordOnDialog.TAG).findViewById(R.id.password)).setText("cellar123");
            ((EditText) dialog(settings, TurnPasswordOnDialog.TAG).findViewById(R.id.confirm_password)).setText("cellar123");
            affirmative(settings, TurnPasswordOnDialog.TAG).performClick();
            affirmative(settings, DisconnectingDialog.TAG).performClick();
            assertTrue("the drive turns its password on", DriveScreens.idleUntil(() -> get(drive, "serviceStatus").contains("\"WPA\""), 20000));
            // The app reads the drive's protection back before it offers to turn it off.
            assertTrue(DriveScreens.idleUntil(SettingsPreferences::isWpaEnabled, 20000));
            SettingsScreens.click(server, R.string.pref_key_enable_password);
            ((EditText) dialog(settings, TurnPasswordOffDialog.TAG).findViewById(R.id.enter_password)).setText("cellar123");
            affirmative(settings, TurnPasswordOffDialog.TAG).performClick();
            affirmative(settings, DisconnectingDialog.TAG).performClick();
            assertTrue("the drive turns its password off", DriveScreens.idleUntil(() -> get(drive, "serviceStatus").contains("\"NONE\""), 20000));
        } finally {
            drive.close();
        }
    }

    /** The name the rename dialog shows when opened; the dialog is then cancelled. */
    private static String shownName(PreferenceScreen server, SettingsActivity settings) {
        SettingsScreens.click(server, R.string.pref_key_change_name);
        String shown = ((EditText) dialog(settings, SettingsActivity.class.getSimpleName()).findViewById(R.id.new_satellite_name)).getText().toString();
        dialog(settings, SettingsActivity.class.getSimpleName()).findViewById(R.id.btn_dismissive).performClick();
        return shown;
    }

    /** The dialog tagged tag, once it shows. */
    private static android.view.View dialog(SettingsActivity settings, String tag) {
        DialogFragment[] shown = new DialogFragment[1];
        assertTrue(tag + " shows", DriveScreens.idleUntil(() -> (shown[0] = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag(tag)) != null && shown[0].getDialog() != null && shown[0].getDialog().isShowing(), 20000));
        return shown[0].getView();
    }

    private static android.view.View affirmative(SettingsActivity settings, String tag) {
        return dialog(settings, tag).findViewById(R.id.btn_affirmative);
    }

    private static String get(DriveScreens drive, String endpoint) {
        try (InputStream in = new URL(drive.nas().getBaseUrl() + "/" + endpoint + ".psp?format=json").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
