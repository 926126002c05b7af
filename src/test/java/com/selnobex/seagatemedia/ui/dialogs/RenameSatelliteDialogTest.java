package com.selnobex.seagatemedia.ui.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * From the main screen's settings, the drive is renamed (the new name shows once read back) and its password turned on,
 * then off (a wrong password first); each outcome is toasted as the drive answered it.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameSatelliteDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renamesTheDriveAndTurnsItsPasswordOnThenOff() throws Exception {
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            PreferenceScreen server = SettingsScreens.fromMenu(drive.main(), R.string.server_settings);
            SettingsActivity settings = (SettingsActivity) server.getContext();

            assertTrue("the dialog shows the drive's name as the drive reports it", DriveScreens.idleUntil(() -> "Drive".equals(shownName(server, settings)), 20000));
            SettingsScreens.click(server, R.string.pref_key_change_name);
            EditText name = (EditText) dialog(settings, SettingsActivity.class.getSimpleName()).findViewById(R.id.new_satellite_name);
            name.setText("");
            assertFalse(affirmative(settings, SettingsActivity.class.getSimpleName()).isEnabled());
            name.setText("Attic Drive");
            affirmative(settings, SettingsActivity.class.getSimpleName()).performClick();
            affirmative(settings, DisconnectingDialog.TAG).performClick();
            toasted(settings, R.string.change_name_successful_message);
            assertTrue("the drive takes the new name", get(drive, "getSSID").contains("Attic Drive"));
            PreferenceScreen reopened = SettingsScreens.fromMenu(drive.main(), R.string.server_settings);
            SettingsActivity again = (SettingsActivity) reopened.getContext();
            assertTrue("the new name shows once read back from the drive",
                    DriveScreens.idleUntil(() -> "Attic Drive".equals(shownName(reopened, again)), 20000));

            SettingsScreens.click(reopened, R.string.pref_key_enable_password);
            ((EditText) dialog(again, TurnPasswordOnDialog.TAG).findViewById(R.id.password)).setText("attic123");
            ((EditText) dialog(again, TurnPasswordOnDialog.TAG).findViewById(R.id.confirm_password)).setText("attic123");
            affirmative(again, TurnPasswordOnDialog.TAG).performClick();
            affirmative(again, DisconnectingDialog.TAG).performClick();
            toasted(again, R.string.turn_pass_on_successful_message);
            assertTrue("the drive turns its password on", get(drive, "serviceStatus").contains("\"WPA\""));
            // The app reads the drive's protection back before it offers to turn it off.
            assertTrue(DriveScreens.idleUntil(SettingsPreferences::isWpaEnabled, 20000));
            PreferenceScreen last = SettingsScreens.fromMenu(drive.main(), R.string.server_settings);
            SettingsActivity off = (SettingsActivity) last.getContext();
            for (String password : new String[] {"wrong", "attic123"}) {
                SettingsScreens.click(last, R.string.pref_key_enable_password);
                ((EditText) dialog(off, TurnPasswordOffDialog.TAG).findViewById(R.id.enter_password)).setText(password);
                affirmative(off, TurnPasswordOffDialog.TAG).performClick();
                affirmative(off, DisconnectingDialog.TAG).performClick();
                toasted(off, password.equals("wrong") ? R.string.turn_pass_off_unsuccessful_message : R.string.turn_pass_off_successful_message);
                assertTrue("the drive keeps its password only while the wrong one is given",
                        get(drive, "serviceStatus").contains(password.equals("wrong") ? "\"WPA\"" : "\"NONE\""));
            }
        } finally {
            drive.close();
        }
    }

    private static void toasted(SettingsActivity settings, int messageRes) {
        String message = settings.getString(messageRes);
        assertTrue(message + " is toasted", DriveScreens.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 20000));
        ShadowToast.reset();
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
