package com.selnobex.seagatemedia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnobex.seagatemedia.business.connectivity.ConnectionState;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityState;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import nas.NasStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drive scans the networks in its range, joins the chosen one and forgets it, through its API. */
@RunWith(RobolectricTestRunner.class)
public class WifiNetworkControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearRange() {
        System.clearProperty("nas.networks");
    }

    @Test
    public void joinsTheChosenNetworkAndForgetsIt() throws Exception {
        System.setProperty("nas.networks", "Home,Office");
        NasStandIn nas = NasStandIn.start(folder.getRoot(), 0);
        try {
            BusinessManager business = ServiceLocator.get(BusinessManager.class);
            // Once the start-up connectivity checks have settled (no phone network here), the drive is the connected one.
            await(() -> business.connectivityStateMachine.getState() == ConnectivityState.NOT_CONNECTED_TO_A_NETWORK
                    && business.connectionStateMachine.getState() == ConnectionState.NO_SERVER_CONNECTED);
            business.appState.setActiveDevice(new UPnPDevice("Drive", nas.getBaseUrl(), false, true));
            WifiNetworkController wifi = business.wifiNetworkController;

            wifi.startScan();
            await(() -> business.appState.getShares().size() == 2);
            wifi.stopScan();
            ServerInfo home = business.appState.getShares().get(0);
            assertEquals("Home", home.getName());

            wifi.setNetworkToJoin(home);
            wifi.joinNetwork();
            await(() -> wifi.getApAction() == WifiNetworkController.ConnectionState.Join);
            assertTrue(get(nas, "getConnectedNetwork").contains("\"Home\""));

            wifi.forgetNetwork("Home");
            await(() -> !get(nas, "getConnectedNetwork").contains("Home"));
            assertFalse(get(nas, "get-scanned-networks").contains("\"trusted\":1"));
        } finally {
            nas.stop();
        }
    }

    private static String get(NasStandIn nas, String endpoint) {
        try (InputStream in = new URL(nas.getBaseUrl() + "/" + endpoint + ".psp?format=json").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
