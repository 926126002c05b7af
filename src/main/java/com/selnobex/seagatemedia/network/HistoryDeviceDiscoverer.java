package com.selnobex.seagatemedia.network;

import com.selnobex.seagatemedia.business.service.discovery.ScanCallback;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest;
import com.selnobex.seagatemedia.data.response.InfoStatusResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Manages the history devices discovery
 * For every history device ping request is executed, if device is reachable, it is added to the mScannedAndReachable array list
 */
public class HistoryDeviceDiscoverer implements ScanDiscoverer {

    // Flag to manage when all scans are completed
    private volatile boolean allScansCompleted = false;

    // Total number of history devices that needs to be checked for reachability
    private volatile int totalHistoryDevices = 0;

    // List of UPnPDevices which have been scanned
    protected final ArrayList<UPnPDevice> mScanned = new ArrayList<>();

    // List of Devices2 which were scanned and found to be reachable
    protected final ArrayList<Device2> mScannedAndReachable = new ArrayList<>();

    // Queue which maintains the remaining history devices that are to be checked for reachability
    protected final BlockingQueue<Device2> mInHistory = new LinkedBlockingQueue<>();

    // Max time wait upto this duration for history device ping completion
    private final long MAX_WAIT_TIME_IN_LOOP = 30000;

    // Internal object to sync completion of threads
    private final Object lock = new Object();

    /**
     * May be null; results are then dropped instead of posted.
     */
    private ScanCallback scanObserver;

    private final List<Device2> historyToBeChecked = new ArrayList<>();

    private final List<ServiceStatusRequest> requests = new ArrayList<>();

    private volatile boolean isStarted = false;

    private volatile boolean pingAborted = false;

    public HistoryDeviceDiscoverer(ScanCallback scanCallback) {
        scanObserver = scanCallback;
    }

    /**
     * Copies the list under its own lock; the copy is read only when a scan starts, so a call made
     * during a scan applies to the next one.
     */
    public void setHistoryDevicesToBeChecked(List<Device2> liveAndHistory) {
        synchronized (historyToBeChecked) {
            historyToBeChecked.clear();
            historyToBeChecked.addAll(liveAndHistory);
        }
    }

    /**
     * Runs on the caller's thread and blocks until every device has answered, the scan is aborted,
     * or 30 s pass. The reachable list is then posted even if empty.
     */
    private void discoverHistoryDevices() {
        // Mark as started and reset the scan state
        isStarted = true;
        allScansCompleted = false;
        mScanned.clear();
        mScannedAndReachable.clear();
        mInHistory.clear();
        totalHistoryDevices = 0;
        pingAborted = false;
        // Add all history devices to the mInHistory queue
        synchronized (historyToBeChecked) {
            mInHistory.addAll(historyToBeChecked);
        }
        // Completion threshold for the callbacks: with 3 history devices, the scan ends once 3
        // distinct devices are in mScanned.
        totalHistoryDevices = mInHistory.size();
        allScansCompleted = totalHistoryDevices == 0;

        Device2 device;
        while (mInHistory.size() > 0) {
            device = mInHistory.poll();
            // An abort raised by a callback ends dispatching, and the devices still queued are
            // never pinged.
            if (device == null || pingAborted) {
                stopPinging();
                break;
            } else {
                executePingRequest(device);
            }
        }

        AppLogger.getInstance().log(Level.INFO, "SG_SCAN Waiting for History ping to be completed, devices: " + historyToBeChecked.size());
        // Make the thread wait until all ping requests are completed or till MAX_WAIT_TIME_IN_LOOP
        long startTime = System.currentTimeMillis();
        // The lock is never notified in this class, so this loop re-checks the flags every 250 ms.
        while (!allScansCompleted) {
            try {
                synchronized (lock) {
                    lock.wait(250);
                }
            } catch (Exception e) {
                stopPinging();
            }
            // The 30 s limit counts from when all requests were dispatched, not from the start of
            // the scan.
            if (pingAborted || System.currentTimeMillis() - startTime >= MAX_WAIT_TIME_IN_LOOP) {
                stopPinging();
                break;
            }
        }
        // Post the successful history devices in case any
        if (scanObserver != null) {
            scanObserver.onDevicesFound(mScannedAndReachable);
        }
        // Cleared after the wait so a later stopPinging does not touch requests of a finished
        // scan.
        synchronized (requests) {
            requests.clear();
        }
        isStarted = false;
        AppLogger.getInstance().log(Level.INFO, "SG_SCAN All History pings completed, reachable devices found: " + mScannedAndReachable.size());
    }

    /**
     * Sets allScansCompleted so the waiting loop exits, and pingAborted so responses that arrive
     * later are ignored.
     */
    public void stopPinging() {
        AppLogger.getInstance().log(Level.INFO, "SG_SCAN History ping stop called");
        isStarted = false;
        allScansCompleted = true;
        pingAborted = true;
        totalHistoryDevices = 0;
        synchronized (requests) {
            for (ServiceStatusRequest r : requests) {
                r.stop();
            }
        }
    }

    private void executePingRequest(final Device2 device) {
        // Reset for each request so an abort left by an earlier scan does not end this one at the
        // next device.
        pingAborted = false;
        // Every history entry must be a UPnPDevice, or the cast throws ClassCastException on the
        // scanning thread.
        final ServiceStatusRequest request = new ServiceStatusRequest((UPnPDevice) device);
        request.addListener(new ResponseListener2<ApiResponse>() {
            @Override
            public void onResponseReceived(int requestId, ApiResponse response) {
                onResponse(response, true);
            }

            @Override
            public void timeout(int requestId, ApiResponse response) {
                onResponse(response, false);
            }

            @Override
            public void error(int requestId, ApiResponse response) {
                onResponse(response, false);
            }

            private void onResponse(ApiResponse response, boolean isSuccessful) {
                // After an abort, or on a response that is not an InfoStatusResponse, the whole
                // scan stops. Timeouts and errors still count as scanned but not as reachable.
                if (!pingAborted && response instanceof InfoStatusResponse) {
                    UPnPDevice scannedDevice = ((InfoStatusResponse) response).getListener();
                    if (isSuccessful) {
                        synchronized (mScannedAndReachable) {
                            mScannedAndReachable.add(scannedDevice);
                        }
                    }
                    synchronized (mScanned) {
                        // A device that answers twice is counted once, so the count matches the
                        // number of distinct devices.
                        if (!mScanned.contains(scannedDevice)) {
                            mScanned.add(scannedDevice);
                        }
                        // Every history device has answered
                        if (mScanned.size() >= totalHistoryDevices) {
                            allScansCompleted = true;
                            AppLogger.getInstance().log(Level.INFO, "SG_SCAN All History ping requests completed");
                        }
                    }
                } else {
                    stopPinging();
                }
            }
        });
        request.executeTaskAsync();
        synchronized (requests) {
            requests.add(request);
        }
    }

    @Override
    public void start() {
        // Ignored while a scan is running; otherwise it blocks until the scan ends.
        if (!isStarted) {
            discoverHistoryDevices();
        }
    }

    @Override
    public void stop() {
        stopPinging();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }
}
