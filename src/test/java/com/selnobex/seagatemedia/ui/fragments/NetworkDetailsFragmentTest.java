package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.ConnectToActivity;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On the drive's own Wi-Fi (firmware 2.0), a hidden network is added by its name with a password and the drive joins
 * it; that saved network's details fill in its stored password and offer Forget, which makes the drive forget and leave
 * it, and the list then shows it unsaved; a visible network's details offer no Forget.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetailsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSavedHiddenNetworkShowsItsPasswordAndIsForgotten() throws Exception {
        System.setProperty("nas.revision", "2.0.0.123");
        System.setProperty("nas.networks", "Office");
        System.setProperty("nas.hiddenNetworks", "Attic");
        DriveScreens drive = DriveScreens.onDriveWifi(folder.getRoot());
        try {
            MainActivity main = drive.main();
            String toInternet = String.format(main.getString(R.string.conn_actions_connect_sw_to_internet), "Drive");
            ConnectToActivity connect = networkList(main, toInternet);
            assertTrue(rows(connect), DriveScreens.idleUntil(() -> rows(connect).equals("Office- "), 20000));
            Menu menu = ((Toolbar) connect.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
            assertTrue("a 2.0 drive offers Add network", menu.findItem(R.id.action_add_network).isVisible());
            menu.performIdentifierAction(R.id.action_add_network, 0);
            View add = details(connect);
            ((EditText) add.findViewById(R.id.networkSsid)).setText("Attic");
            Spinner security = (Spinner) add.findViewById(R.id.securityType);
            security.setSelection(3);
            assertEquals("WPA2", security.getSelectedItem());
            ((EditText) add.findViewById(R.id.networkPassword)).setText("attic-pass");
            assertTrue(DriveScreens.idleUntil(() -> add.findViewById(R.id.connectBtn).isEnabled(), 20000));
            add.findViewById(R.id.connectBtn).performClick();
            assertTrue("the drive joins it", DriveScreens.idleUntil(() -> get(drive, "getConnectedNetwork").contains("\"Attic\""), 20000));

            ConnectToActivity joined = networkList(main, String.format(main.getString(R.string.conn_actions_connect_sw_other), "Drive"));
            assertTrue(rows(joined), DriveScreens.idleUntil(() -> rows(joined).contains("Attic+"), 20000));
            assertTrue("listed as joined", ((RadioButton) row(joined, "Attic").findViewById(R.id.networkStatus)).isChecked());
            row(joined, "Attic").findViewById(R.id.networkActions).performClick();
            View saved = details(joined);
            assertTrue("the stored password fills in", DriveScreens.idleUntil(() ->
                    "attic-pass".equals(((EditText) saved.findViewById(R.id.networkPassword)).getText().toString()), 20000));
            assertEquals(View.VISIBLE, saved.findViewById(R.id.networkPassword).getVisibility());
            assertEquals("Forget shows", View.VISIBLE, saved.findViewById(R.id.forgetBtn).getVisibility());
            saved.findViewById(R.id.forgetBtn).performClick();
            assertTrue("the drive forgets and leaves it", DriveScreens.idleUntil(() -> !get(drive, "get-scanned-networks").contains("Attic")
                    && !get(drive, "getConnectedNetwork").contains("Attic"), 20000));

            ConnectToActivity after = networkList(main, toInternet);
            int scans = scans(drive);
            // Two more scans: the drive's answer to a scan made since the list opened is shown.
            assertTrue(DriveScreens.idleUntil(() -> scans(drive) >= scans + 2, 20000));
            assertFalse("no longer listed as saved: " + rows(after), rows(after).contains("Attic+"));
            shadowOf((ListView) after.findViewById(R.id.networkList)).performItemClick(index(after, "Office"));
            View office = details(after);
            assertEquals("a visible network offers no Forget", View.GONE, office.findViewById(R.id.forgetBtn).getVisibility());
            CheckBox secure = (CheckBox) office.findViewById(R.id.secureNetwork);
            assertEquals("a 2.0 drive offers Secure network", View.VISIBLE, secure.getVisibility());
            assertTrue(DriveScreens.idleUntil(() -> secure.isEnabled() && secure.isChecked(), 20000));
            secure.performClick();
            assertTrue("the drive turns it off", DriveScreens.idleUntil(() -> get(drive, "networkSecurityStatus").contains("\"security-enabled\":0"), 20000));
        } finally {
            drive.close();
            System.clearProperty("nas.revision");
            System.clearProperty("nas.networks");
            System.clearProperty("nas.hiddenNetworks");
        }
    }

    /** Taps the connection screen's action labelled label: the drive's Wi-Fi networks, once listed. */
    private static ConnectToActivity networkList(MainActivity main, String label) {
        DriveScreens.tapAction(main, label);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(DriveScreens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        ConnectToActivity connect = Robolectric.buildActivity(ConnectToActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("the networks are listed", DriveScreens.idleUntil(() -> current(connect) instanceof NetworkListFragment, 20000));
        return connect;
    }

    private static View details(ConnectToActivity connect) {
        assertTrue("the details show", DriveScreens.idleUntil(() -> current(connect) instanceof NetworkDetailsFragment, 20000));
        return current(connect).getView();
    }

    private static Fragment current(ConnectToActivity connect) {
        return connect.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The listed networks in order, each followed by + when its action button shows. */
    private static String rows(ConnectToActivity connect) {
        StringBuilder rows = new StringBuilder();
        ListView list = (ListView) connect.findViewById(R.id.networkList);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.network)).getText())
                    .append(row.findViewById(R.id.networkActions).getVisibility() == View.VISIBLE ? "+ " : "- ");
        }
        return rows.toString();
    }

    private static View row(ConnectToActivity connect, String ssid) {
        ListView list = (ListView) connect.findViewById(R.id.networkList);
        return list.getChildAt(index(connect, ssid) - list.getFirstVisiblePosition());
    }

    private static int index(ConnectToActivity connect, String ssid) {
        ListView list = (ListView) connect.findViewById(R.id.networkList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ssid.equals(((ServerInfo) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(ssid + " is not listed");
    }

    /** How many network scans the drive has answered, as its log tells. */
    private static int scans(DriveScreens drive) {
        return read(drive, "logs/nas.log").split("get-scanned-networks", -1).length - 1;
    }

    private static String get(DriveScreens drive, String endpoint) {
        return read(drive, endpoint + ".psp?format=json");
    }

    private static String read(DriveScreens drive, String path) {
        try (InputStream in = new URL(drive.nas().getBaseUrl() + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
