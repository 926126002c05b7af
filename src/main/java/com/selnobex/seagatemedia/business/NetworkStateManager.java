/*
 * Tracks what discovery and connectivity checks have found: the devices from the latest scan, the
 * rows built from them for the server list, the current, candidate and pending servers, and
 * whether the internet is reachable. Scan callbacks arrive through onListUpdated, which stores the
 * list. While the scan service connector is active, it then runs reconcileScanResults to mark the
 * connected device and pick a device the connection could switch to, and refreshes the UI.
 * Internet checks are cached for AppConstants.timeoutMillis; otherwise they run on a worker
 * thread, and each new worker cancels the previous one. The scan lists are guarded by lock, while
 * the flags are plain fields.
 */
package com.selnobex.seagatemedia.business;

import com.selnobex.seagatemedia.business.service.discovery.ScanListener;
import com.selnobex.seagatemedia.data.AppConstants;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.uicommon.args.Connection2;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public class NetworkStateManager implements ScanListener {
    private final boolean debugLogging = AppLogger.verbose;

    /**
     * Raw scan result; the reference is final, and the list is only cleared and refilled under
     * lock, with readers getting copies.
     */
    private final List<Device2> scanTargets = new ArrayList<Device2>();
    /**
     * Rows for the server list, rebuilt by each reconcileScanResults.
     */
    private List<Connection2> scanEntries = new ArrayList<Connection2>();

    /**
     * Time of the last setInternetState in milliseconds; 0 makes the next check run.
     */
    private long lastCheckTime;

    private Device2 currentServer;
    private Device2 candidateServer;
    private Device2 pendingServer;

    private boolean retrying;
    private boolean changing;
    private boolean pendingSelect;
    private boolean syncing;
    private boolean suspended;
    private final Object lock = new Object();
    private InternetAvailability internetState = InternetAvailability.UNDETERMINED;
    private boolean enabled = true;
    private boolean cloudDiscovery;
    private InternetCheckThread checkThread;
    /**
     * Guards checkThread so that two callers cannot each start a worker.
     */
    private final Object checkLock = new Object();

    public void checkInternetAccess(InternetAccessDetector.InternetAccessListener listener) {
        startInternetCheck(listener, false);

    }

    /**
     * Within the cache window, and unless forced, the listener gets the cached state at once and
     * no thread starts; a null listener then gets nothing. Otherwise any running worker is
     * interrupted, which also stops the shared detector, and a fresh worker starts. Example: with
     * lastCheckTime 0 the difference exceeds the window, so a check runs.
     */
    private void startInternetCheck(InternetAccessDetector.InternetAccessListener listener, boolean force) {
        if (!force && System.currentTimeMillis() - lastCheckTime <= AppConstants.timeoutMillis) {
            if (listener != null) {
                listener.onInternetVerified(internetState);
            }
        } else {
            synchronized (checkLock) {
                if (checkThread != null) {
                    checkThread.interrupt();
                    checkThread = null;
                }
                checkThread = new InternetCheckThread(listener);
                checkThread.start();
            }
        }
    }

    public InternetAvailability getInternetState() {
        return internetState;
    }

    public void setInternetState(InternetAvailability i) {
        // Stamping the time here opens the cache window that startInternetCheck tests.
        lastCheckTime = System.currentTimeMillis();
        this.internetState = i;
    }

    public void expireInternetCache() {
        lastCheckTime = 0;
    }

    public List<Device2> getScanResults() {
        List<Device2> results = new ArrayList<>();
        // The copy is taken under lock, so callers can iterate or change it while scans replace
        // the original.
        synchronized (lock) {
            results.addAll(scanTargets);
        }
        return results;
    }

    public List<Connection2> getScanEntries() {
        List<Connection2> results = new ArrayList<>();
        synchronized (lock) {
            results.addAll(scanEntries);
        }
        return results;
    }

    public void clearScanResults() {
        synchronized (lock) {
            scanTargets.clear();
            scanEntries.clear();
        }
    }

    public boolean isPendingSelect() {
        return pendingSelect;
    }

    public void setPendingSelect(boolean pendingSelect) {
        this.pendingSelect = pendingSelect;
    }

    public Device2 getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(Device2 currentServer) {
        this.currentServer = currentServer;
        // Choosing a server also ends any retry state.
        this.retrying = false;
    }

    public Device2 getCandidateServer() {
        return candidateServer;
    }

    public void setCandidateServer(Device2 server) {
        this.candidateServer = server;
    }

    public Device2 getPendingServer() {
        return pendingServer;
    }

    public void setPendingServer(Device2 pendingServer) {
        this.pendingServer = pendingServer;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Clears what each reconcileScanResults decides again: the pending server and its syncing and
     * suspended flags.
     */
    public void resetState() {
        setPendingServer(null);
        setSuspended(false);
        setSyncing(false);
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public boolean isChanging() {
        return changing;
    }

    public void setChanging(boolean changing) {
        this.changing = changing;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCloudDiscovery() {
        return cloudDiscovery;
    }

    public void setCloudDiscovery(boolean cloudDiscovery) {
        this.cloudDiscovery = cloudDiscovery;
    }

    public synchronized void updateCloudUrl(String url) {
        // Only a TappinDevice has a cloud base URL, so for any other server this does nothing. The
        // bare host is given an https scheme prefix and a trailing slash.
        if (currentServer instanceof TappinDevice) {
            AppLogger.getInstance().logMessage(Level.FINE, "-----Current cloud url ");
            url = "https://" + url + "/";
            ((TappinDevice) currentServer).setCloudServerBaseUrl(url);
            AppLogger.getInstance().logMessage(Level.FINE, "-----Updated cloud url ");
        }
    }

    // ==============================
    // ScanListener callback
    // ==============================

    @Override
    public void onListUpdated(List<Device2> list) {
        // list must be non-null; it is copied into scanTargets, not kept.
        if (debugLogging) {
            AppLogger.getInstance().logMessage(Level.INFO, "SG_SCAN ScanChanged size: " + list.size());
        }
        // Holding lock for the whole update keeps getScanResults and getScanEntries from seeing
        // the new targets before the entries are rebuilt. Java monitors are reentrant, so
        // getScanResults can take lock again inside this block.
        synchronized (lock) {
            scanTargets.clear();
            scanTargets.addAll(list);
            BusinessManager manager = ServiceLocator.get(BusinessManager.class);
            if (manager.scanServiceConnector.isActive()) {
                // A copy is passed because reconcileScanResults may swap a Cumulus device within
                // it, and that swap must not change scanTargets. The connected device comes from
                // the business manager's list controller, not from currentServer.
                reconcileScanResults(getScanResults(), manager.listController.getCurrentServer());
                manager.uiStateController.refresh();
            }
        }
    }

    // ==============================
    // Scan results
    // ==============================

    //can only be called from thread that synchronizes on this class's lock
    private synchronized void reconcileScanResults(Collection<Device2> scanResults, Device2 connectedDevice) {
        // Rebuilds scanEntries and picks a pending server in one pass over the results, after
        // resetting the pending server and its syncing and suspended flags, so the pending server
        // ends null when nothing matches. Only the first matching device is taken; later devices
        // still get rows. Only UPnP, Tappin and Cumulus devices get a row.
        boolean handled = false;
        boolean match = false;

        scanEntries.clear();

        // reset pending server, suspended and syncing flags
        resetState();

        // put the connected Cumulus device in place of a scanned one with the same id but no URL
        if (connectedDevice != null) {
            // If several scanned Cumulus devices share the connected device's id and lack a URL,
            // the last one found is replaced. The connected device, which has a URL, is then
            // appended at the end of the list rather than put in the removed device's place.
            Device2 testDevice = null;
            boolean found = false;
            for (Device2 d : scanResults) {
                if (d instanceof CumulusDevice && connectedDevice instanceof CumulusDevice) {
                    if (((CumulusDevice) d).getDeviceId().equals(((CumulusDevice) connectedDevice).getDeviceId())) {
                        if (d.getUrl() == null && connectedDevice.getUrl() != null) {
                            found = true;
                            testDevice = d;
                        }
                    }
                }
            }
            if (found && testDevice != null) {
                scanResults.remove(testDevice);
                scanResults.add(connectedDevice);
            }
        }

        for (Device2 d : scanResults) {
            if (d instanceof UPnPDevice) {
                // A UPnP row is marked connected only by equals.
                boolean connected = (connectedDevice != null && d.equals(connectedDevice));
                scanEntries.add(new Connection2(d, connected));
            } else if (d instanceof TappinDevice) {
                boolean connected = (connectedDevice != null && d.equals(connectedDevice));
                // A Tappin row also carries the device's last message time and the constant
                // 120000L for Connection2.
                scanEntries.add(new Connection2(d, connected, ((TappinDevice) d).getLastMessageTime(), 120000L));
            } else if (d instanceof CumulusDevice) {
                // A Cumulus row counts as connected by equals, or by matchesDevice against a
                // connected Cumulus device, and is passed whether that device is offline.
                boolean connected = (connectedDevice != null
                        && (d.equals(connectedDevice) ||
                        (connectedDevice instanceof CumulusDevice
                                && ((CumulusDevice) d).matchesDevice((CumulusDevice) connectedDevice))));
                scanEntries.add(new Connection2(d, connected, !((CumulusDevice) d).isOnline()));
            }

            if (!handled && connectedDevice != null) {
                // When the connection is UPnP, a scanned Tappin with the local NAS's name, or a
                // scanned Cumulus with the local cumulus id, becomes pending with syncing off. A
                // scanned UPnP device with the same name but a different URL sets suspended, which
                // canSwitchToNewIp reports. The same name and the same URL, or a null URL on
                // either side, is no match.
                if (connectedDevice instanceof UPnPDevice) {
                    if (((UPnPDevice) connectedDevice).isLocalNas() && d instanceof TappinDevice &&
                            ((UPnPDevice) connectedDevice).getName().equals(((TappinDevice) d).getName())) {
                        setSyncing(false);
                        match = true;
                    } else if (((UPnPDevice) connectedDevice).isLocalCumulus() &&
                            d instanceof CumulusDevice && ((UPnPDevice) connectedDevice).getCumulusId().equals(((CumulusDevice) d).getDeviceId())) {
                        setSyncing(false);
                        match = true;
                    } else if (d instanceof UPnPDevice && connectedDevice.getName().equals(d.getName())) {
                        if (connectedDevice.getUrl() != null && d.getUrl() != null &&
                                !connectedDevice.getUrl().equals(d.getUrl())) {
                            // same server name, different URL
                            setSyncing(false);
                            setSuspended(true);
                            match = true;
                        }
                    }
                } else if (d instanceof UPnPDevice) {
                    if (((UPnPDevice) d).isLocalNas() && connectedDevice instanceof TappinDevice &&
                            ((TappinDevice) connectedDevice).getName().equals(((UPnPDevice) d).getName())) {
                        setSyncing(true);
                        match = true;
                    } else if (((UPnPDevice) d).isLocalCumulus() && connectedDevice instanceof CumulusDevice &&
                            ((UPnPDevice) d).getCumulusId().equals(((CumulusDevice) connectedDevice).getDeviceId())) {
                        setSyncing(true);
                        match = true;
                    }
                }

                // only the first matching device becomes the pending server
                if (match) {
                    // Example: connected to UPnP Home at URL A, a scan that finds UPnP Home at URL
                    // B sets suspended to true and makes the scanned Home the pending server.
                    setPendingServer(d);
                    handled = true;
                }
            }

        }

    }

    // ==============================
    // Source
    // ==============================

    public void replaceWithSource(UPnPDevice device) {
        // Replaces the whole scan list with one device; scanEntries stays as it is until the next
        // reconcile.
        synchronized (lock) {
            scanTargets.clear();
            scanTargets.add(device);
        }
    }

    public void replaceWithHost(Device2 device) {
        synchronized (lock) {
            scanTargets.clear();
            scanTargets.add(device);
        }
    }

    private class InternetCheckThread extends Thread {
        private InternetAccessDetector.InternetAccessListener listener;
        private volatile boolean cancelled = false;

        public InternetCheckThread(InternetAccessDetector.InternetAccessListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            AppLogger.getInstance().logMessage(Level.INFO, "InternetCheckWorker updateInternetAccessState");
            try {
                // A worker cancelled before it runs skips the check; once the check is running,
                // cancellation works through the detector's stop in interrupt.
                if (!cancelled) { //New check was started, discard this one
                    InternetAccessDetector.getInstance().updateInternetAccessState(listener, false);
                }
            } catch (Exception e) {
                AppLogger.getInstance().logWithError(Level.INFO, "InternetCheckWorker Run Error", e);
            }
        }

        @Override
        public void interrupt() {
            // Sets cancelled before interrupting, so a worker that has not started yet skips its
            // check; then stops the shared InternetAccessDetector singleton, logging a failing
            // stop instead of throwing it.
            cancelled = true;
            super.interrupt();
            try {
                InternetAccessDetector.getInstance().stop();
            } catch (Exception ex) {
                AppLogger.getInstance()
                        .logWithError(Level.INFO, "InternetCheckWorkerInternetAccessDetector stop Error", ex);
            } finally {
                AppLogger.getInstance()
                        .logMessage(Level.INFO, "InternetCheckWorker Worker interrupted with InternetAccessDetector stop");
            }
        }
    }

    // ==============================
    // Network and device state read by the connectivity states and screens
    // ==============================

    private UPnPDevice device;
    private boolean connectedToRouter;
    private boolean connectedToStorageDevice;
    private boolean detecting;
    private boolean connectionReady;
    private boolean mobileDataEnabled;
    /** null until the user answered the mobile-data question. */
    private Boolean mobileDataDenied;
    private String host;

    /** Clears what a new network detection decides again. */
    public void reset() {
        // Also clears the pending server and its flags; detecting, host, the mobile-data choices,
        // the internet cache and the scan lists are kept.
        resetState();
        device = null;
        connectedToRouter = false;
        connectedToStorageDevice = false;
        connectionReady = false;
    }

    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
    }

    public boolean isDetecting() {
        return detecting;
    }

    /** The drive whose own Wi-Fi the phone is joined to: the one device to choose from there. */
    public void setDevice(UPnPDevice device) {
        // Also replaces the scan targets with this one device.
        this.device = device;
        replaceWithHost(device);
    }

    public Device2 getDevice() {
        return device;
    }

    public void setConnectedToRouter(boolean connectedToRouter) {
        this.connectedToRouter = connectedToRouter;
    }

    public void setConnectedToStorageDevice(boolean connectedToStorageDevice) {
        this.connectedToStorageDevice = connectedToStorageDevice;
    }

    public boolean isConnectedViaRouter() {
        return connectedToRouter;
    }

    /** Devices are found by scanning only on a router's network; on the drive's own Wi-Fi the drive is the gateway. */
    public boolean hasDirectDevices() {
        return connectedToRouter;
    }

    public boolean isScanCumulative() {
        return connectedToRouter;
    }

    public boolean isScanAvailable() {
        return connectedToRouter;
    }

    public boolean canAddManualIp() {
        return connectedToRouter;
    }

    public boolean isDirectConnection() {
        return connectedToStorageDevice;
    }

    public boolean isLocalNetworkAvailable() {
        // True on a router's network or on the drive's own Wi-Fi.
        return connectedToRouter || connectedToStorageDevice;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setInternetAvailability(InternetAvailability availability) {
        setInternetState(availability);
    }

    public InternetAvailability getInternetAvailability() {
        return getInternetState();
    }

    public boolean isOnline() {
        // UNDETERMINED, the starting value, counts as offline.
        return internetState == InternetAvailability.INTERNET_AVAILABLE;
    }

    public void checkInternetAvailability() {
        // With a null listener, a cached answer is simply dropped; a new check still runs once the
        // cache has expired.
        checkInternetAccess(null);
    }

    public void registerInternetListener(InternetAccessDetector.InternetAccessListener listener) {
        checkInternetAccess(listener);
    }

    public void resetInternetCheck() {
        expireInternetCache();
    }

    public List<Device2> getDevices() {
        return getScanResults();
    }

    public List<Connection2> getAvailableServers() {
        return getScanEntries();
    }

    public void clearDiscoveredDevices() {
        clearScanResults();
    }

    public void resetDevices() {
        clearScanResults();
    }

    /** Puts a saved device that answered among the devices to choose from. */
    public void markReachable(Device2 reachable) {
        synchronized (lock) {
            // Null is ignored, and a device already present according to equals is not added
            // twice.
            if (reachable != null && !scanTargets.contains(reachable)) {
                scanTargets.add(reachable);
            }
        }
    }

    public Device2 getActiveDevice() {
        return currentServer;
    }

    public void setActiveDevice(Device2 device) {
        // Goes through setCurrentServer, so it also clears the retry flag.
        setCurrentServer(device);
    }

    public Device2 getCurrentDevice() {
        return currentServer;
    }

    /** The server the user chose is the active device that the connection machines connect to. */
    public Device2 getActiveServer() {
        return getActiveDevice();
    }

    public void setActiveServer(Device2 server) {
        setActiveDevice(server);
    }

    public Device2 getPendingDevice() {
        return pendingServer;
    }

    public void setPendingDevice(Device2 device) {
        setPendingServer(device);
    }

    public void setServerChosenByUser(boolean chosen) {
        setPendingSelect(chosen);
    }

    /** The device that a scan matched with the connected one (see reconcileScanResults). */
    public Device2 getSwitchableDevice() {
        return pendingServer;
    }

    public boolean canSwitchToLocalDevice() {
        return syncing;
    }

    public boolean canSwitchToNewIp() {
        return suspended;
    }

    public void setDeviceChangePending(boolean pending) {
        setChanging(pending);
    }

    public boolean isSwitchingServer() {
        return changing;
    }

    /** A switched-to device is committed as the active one. */
    public void setConnectionReady(boolean ready) {
        this.connectionReady = ready;
    }

    public boolean isConnectionReady() {
        return connectionReady;
    }

    /** Connected to the drive as a media server: through a router or mobile, not on the drive's own Wi-Fi. */
    public boolean isConnected() {
        return !connectedToStorageDevice;
    }

    public boolean isActive() {
        return enabled;
    }

    public boolean isSaasEnabled() {
        return cloudDiscovery;
    }

    public boolean isMobileDataEnabled() {
        return mobileDataEnabled;
    }

    public void setMobileDataEnabled(boolean enabled) {
        this.mobileDataEnabled = enabled;
    }

    public void setMobileDataDenied(boolean denied) {
        this.mobileDataDenied = denied;
    }

    public boolean shouldAskMobileData() {
        // Three states: null means ask, true means Wi-Fi only, and false means neither.
        return mobileDataDenied == null;
    }

    public boolean isWifiOnly() {
        return Boolean.TRUE.equals(mobileDataDenied);
    }
}
