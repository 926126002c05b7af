package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.CloudsSettingsActivity;
import com.selnobex.seagatemedia.ui.dialogs.CloudLogoutDialog;
import com.selnobex.seagatemedia.uicommon.args.ToggleItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * R5: with Dropbox linked to the drive, its settings list the folders the drive holds for it, and
 * signing out unlinks it on the drive.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsCloudFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DriveScreens drive;

    @After
    public void disconnect() throws Exception {
        System.clearProperty("nas.clouds");
        drive.close();
    }

    @Test
    public void aLinkedDropboxListsItsFoldersAndSigningOutUnlinksIt() throws Exception {
        new File(folder.getRoot(), "Dropbox/Trips").mkdirs();
        new File(folder.getRoot(), "Dropbox/Work").mkdirs();
        System.setProperty("nas.clouds", "0=me@example.com");
        drive = DriveScreens.connect(folder.getRoot());

        CloudsSettingsActivity clouds = Robolectric.buildActivity(CloudsSettingsActivity.class).setup().get();
        // The cloud list hands a linked cloud on to its settings once the internet is found (not here).
        clouds.onLinkedCloudSelected(0);
        ListView[] list = new ListView[1];
        // A header and a sub-header, then the folders.
        assertTrue(DriveScreens.idleUntil(() -> (list[0] = (ListView) clouds.findViewById(R.id.listViewCloud)) != null
                && list[0].getAdapter().getCount() == 4, 10000));

        ListView rows = list[0];

        assertEquals("Trips", ((ToggleItem) rows.getAdapter().getItem(2)).getValue());
        assertEquals("Work", ((ToggleItem) rows.getAdapter().getItem(3)).getValue());

        clouds.invalidateOptionsMenu();
        clouds.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        DriveScreens.idleUntil(() -> false, 200);
        DialogFragment signOut = (DialogFragment) clouds.getSupportFragmentManager().findFragmentByTag(CloudLogoutDialog.TAG);
        signOut.getDialog().findViewById(R.id.btn_affirmative).performClick();
        assertTrue(DriveScreens.idleUntil(() -> status().contains("{\"serviceID\":0,\"isLinked\":0"), 10000));
    }

    private String status() {
        try (InputStream in = new URL("http://" + drive.address() + "/getCloudsStatus.psp").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return e.toString();
        }
    }
}
