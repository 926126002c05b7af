package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.CloudsSettingsActivity;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
import com.selnobex.seagatemedia.ui.dialogs.CloudLogoutDialog;
import com.selnobex.seagatemedia.uicommon.args.CloudItem;
import com.selnobex.seagatemedia.uicommon.args.ToggleItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import nas.InternetStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * From the settings list, with the internet there: with Dropbox linked to the drive, the cloud
 * list's Dropbox row opens its settings, which list the folders the drive holds for it, and signing
 * out unlinks it on the drive.
 * The JDK's TLS talks to the internet stand-in: Android's TLS provider (Conscrypt) is left out.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsCloudFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private InternetStandIn internet;
    private DriveScreens drive;

    @After
    public void disconnect() throws Exception {
        System.clearProperty("nas.clouds");
        System.clearProperty("nas.revision");
        if (drive != null) {
            drive.close();
        }
        internet.stop();
    }

    @Test
    public void aLinkedDropboxListsItsFoldersAndSigningOutUnlinksIt() throws Exception {
        new File(folder.getRoot(), "Dropbox/Trips").mkdirs();
        new File(folder.getRoot(), "Dropbox/Work").mkdirs();
        System.setProperty("nas.clouds", "0=me@example.com");
        System.setProperty("nas.revision", "6.0.0.1");
        internet = InternetStandIn.start();
        drive = DriveScreens.connect(folder.getRoot());
        MainActivity main = drive.main();
        ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ListView headers = settings.getListView();
        int[] row = {-1};
        assertTrue("the settings list offers cloud storage", DriveScreens.idleUntil(() -> (row[0] = row(headers,
                h -> settings.getString(R.string.settings_cloud_storage).equals(((PreferenceActivity.Header) h).getTitle(settings.getResources())))) >= 0, 60000));
        headers.performItemClick(headers.getAdapter().getView(row[0], null, headers), row[0], row[0]);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CloudsSettingsActivity clouds = Robolectric.buildActivity(CloudsSettingsActivity.class, next).setup().get();

        ListView cloudList = (ListView) clouds.findViewById(R.id.cloudsList);
        assertTrue("the cloud list shows Dropbox linked", DriveScreens.idleUntil(() -> (row[0] = row(cloudList, c -> ((CloudItem) c).isLinked())) >= 0, 60000));
        cloudList.performItemClick(cloudList.getAdapter().getView(row[0], null, cloudList), row[0], row[0]);
        ListView[] list = new ListView[1];
        // A header and a sub-header, then the folders.
        assertTrue(DriveScreens.idleUntil(() -> (list[0] = (ListView) clouds.findViewById(R.id.listViewCloud)) != null
                && list[0].getAdapter().getCount() == 4, 60000));
        assertEquals("Trips", ((ToggleItem) list[0].getAdapter().getItem(2)).getValue());
        assertEquals("Work", ((ToggleItem) list[0].getAdapter().getItem(3)).getValue());

        ((Toolbar) clouds.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        DialogFragment[] signOut = new DialogFragment[1];
        assertTrue(DriveScreens.idleUntil(() -> (signOut[0] = (DialogFragment) clouds.getSupportFragmentManager()
                .findFragmentByTag(CloudLogoutDialog.TAG)) != null && signOut[0].getDialog() != null, 60000));
        signOut[0].getDialog().findViewById(R.id.btn_affirmative).performClick();
        assertTrue(DriveScreens.idleUntil(() -> status().contains("{\"serviceID\":0,\"isLinked\":0"), 60000));
    }

    /** The first row of the list whose item matches, or -1. */
    private static int row(ListView list, java.util.function.Predicate<Object> match) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (match.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private String status() {
        try (InputStream in = new URL("http://" + drive.address() + "/getCloudsStatus.psp").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return e.toString();
        }
    }
}
