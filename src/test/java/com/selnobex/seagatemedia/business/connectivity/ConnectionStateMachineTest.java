package com.selnobex.seagatemedia.business.connectivity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityState;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.function.BooleanSupplier;

import nas.NasStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A connected drive that stops answering is found unreachable, and the connection recovers once
 * the drive answers again (a stand-in on loopback always answers the app's reachability check, so
 * the check's outcome is handed in as it reports it).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateMachineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void connectsToTheChosenDriveAndFindsItUnreachableOnceItStops() throws Exception {
        NasStandIn nas = NasStandIn.start(folder.getRoot(), 0);
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        // The application starts both machines: with no phone network here they settle with no server.
        await(() -> business.connectivityStateMachine.getState() == ConnectivityState.NOT_CONNECTED_TO_A_NETWORK
                && business.connectionStateMachine.getState() == ConnectionState.NO_SERVER_CONNECTED);
        UPnPDevice drive = new UPnPDevice("Drive", nas.getBaseUrl(), false, true);

        business.listController.setSelectedDevice(drive);
        await(() -> business.connectionStateMachine.getState() == ConnectionState.CONNECTED_TO_A_SERVER
                && business.appState.hasServiceNamed("getHDDStat"));

        int port = nas.getPort();
        nas.stop();
        business.listController.onServerUnreachable(false);
        await(() -> business.connectionStateMachine.getState() == ConnectionState.SERVER_UNREACHABLE);

        nas = NasStandIn.start(folder.getRoot(), port);
        try {
            business.listController.onServerReachable();
            await(() -> business.connectionStateMachine.getState() == ConnectionState.CONNECTED_TO_A_SERVER);
        } finally {
            nas.stop();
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
