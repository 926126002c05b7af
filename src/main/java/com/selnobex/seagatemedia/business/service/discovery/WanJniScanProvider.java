/*
 * Runs the WAN cumulus discovery singleton once per start on a ResponsibleRoofThread and reports
 * the device list it holds. start marks the provider running and launches the thread. The thread
 * starts the discoverer and then, if the provider is still running and the user is signed in,
 * copies the discoverer's devices and passes them to onDevicesFound. The thread clears the running
 * flag when it ends; stop clears it early and interrupts the thread.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import android.content.Context;

import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.jni.ResponsibleRoofThread;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.uicommon.args.Device2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/*
    THIS CLASS IS USED ONLY TO RUN DISCOVERER ON BACKGROUND THREAD
 */
public class WanJniScanProvider extends AbstractScanProvider {

    /**
     * Last thread started; guarded by threadLock so that stop interrupts the thread
     * startRoofThread most recently assigned.
     */
    private ResponsibleRoofThread roofThread;
    private final Object threadLock = new Object();

    public WanJniScanProvider(Context context, ScanObserver resultObserver) {
        super(context, resultObserver);
        setDiscoverer(WanJniDiscovery.getInstance());
    }

    @Override
    public DeviceSource getType() {
        return DeviceSource.WAN_CUMULUS;
    }


    @Override
    public void start() {

        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Provider non Dynamic start: " + getType());
        // Does nothing without a discoverer. running is set before the thread exists, so isRunning
        // is true at once and ScanManager stops this provider before restarting it; cleanup runs
        // before every pass.
        if (discoverer != null) {
            running = true;
            cleanup();
            startRoofThread();
        }
    }

    @Override
    public void stop() {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN WanJNIScanProvider stop: " + getType());
        if (discoverer != null) {
            // Clearing running first makes a pass that has not yet reached its check skip
            // reporting devices; the interrupt is sent as well.
            running = false;
            synchronized (threadLock) {
                try {
                    if (roofThread != null) {
                        roofThread.interrupt();
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logWithThrowable(Level.WARNING, "SG_SCAN Provider WAN cumulus roofThread error: ", e);
                }
            }
        }
    }

    private void startRoofThread() {

        synchronized (threadLock) {
            roofThread = new ResponsibleRoofThread() {
                @Override
                public void safeRun() {

                    List<Device2> discoveredDeviceList = new ArrayList<>();

                    discoverer.start();

                    try {

                        // Both conditions are checked after discoverer.start returns, so a stop in
                        // between or a signed-out session ends the pass with nothing reported; the
                        // cast holds because the constructor sets a WanJniDiscovery.
                        if (running && ((WanJniDiscovery) discoverer).isSignedIn()) {
                            // Devices are copied into a new list before onDevicesFound, so the
                            // callback gets a list object distinct from the discoverer's.
                            discoveredDeviceList.addAll(((WanJniDiscovery) discoverer).getDeviceList());
                            onDevicesFound(discoveredDeviceList);


                            AppLogger.getInstance().log(Level.INFO,
                                    "SG_SCAN Provider: " + getType() + " has found: "
                                            + discoveredDeviceList.size() + " devices");

                        }
                    } catch (Exception e) {
                        AppLogger.getInstance().logWithThrowable(Level.WARNING, "SG_SCAN Provider WAN cumulus error: ", e);
                    } finally {
                        // Each pass is one-shot: isRunning reports false once it ends, so on the
                        // next config ScanManager starts this provider again without stopping it
                        // first.
                        running = false;
                        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Provider non Dynamic stop: " + getType());
                    }
                }
            };
            roofThread.start();
        }
    }
}
