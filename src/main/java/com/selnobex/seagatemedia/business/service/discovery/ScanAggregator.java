/*
 * Merges reports from all scan providers into three lists by source: every LAN source type shares
 * one list, while WAN Cumulus and WAN Tappin each have their own. Each added or removed device,
 * each empty batch, and each registration that finds a non-empty list trigger a rebuild. The
 * rebuild makes a combined snapshot (LAN, then Tappin, then Cumulus) and sends it to every
 * registered ScanListener. It then stores the non-manual LAN devices as history under the current
 * ScanResult name. Observer methods are synchronized on the aggregator and then lock the affected
 * list; the listener list and each device list have their own monitors.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ScanAggregator implements ScanObserver {
    /**
     * Read once at construction, so changing AppLogger.verbose later does not affect this
     * instance.
     */
    private final boolean debugEnabled = AppLogger.verbose;
    private final List<ScanListener> listeners = new ArrayList<>();
    private final List<Device2> lanDevices = new ArrayList<>();
    private final List<Device2> wanCumulusDevices = new ArrayList<>();
    private final List<Device2> wanTappinDevices = new ArrayList<>();
    /**
     * Volatile so a setResult on one thread is seen by notifyListeners on another. Its name keys
     * the saved history.
     */
    private volatile ScanResult result;


    public ScanAggregator(ScanResult result) {
        this.result = result;
    }

    public void setResult(ScanResult scanResult) {
        result = scanResult;
    }

    /** Adds a listener and notifies listeners if any device list is non-empty.
     * @param listener Listener.
     */
    public synchronized void addListener(ScanListener listener) {
        synchronized (listeners) {
            // Re-adding an existing listener is ignored, but the size check below still runs.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Reg listeners:" + listeners.size());
            }
            int lanSize, wanCumulusSize, wanTappinSize;
            synchronized (lanDevices) {
                lanSize = lanDevices.size();
            }
            synchronized (wanCumulusDevices) {
                wanCumulusSize = wanCumulusDevices.size();
            }
            synchronized (wanTappinDevices) {
                wanTappinSize = wanTappinDevices.size();
            }
            // When any list has devices, all registered listeners get the current snapshot, not
            // only the new one. With all three lists empty, nobody is notified.
            if (lanSize > 0 || wanCumulusSize > 0 || wanTappinSize > 0) {
                AppLogger.getInstance().log(Level.WARNING,
                        "SG_SCAN Reg found non empty scan lists for LAN: " + lanSize
                                + " WANCumulus: " + wanCumulusSize + " WANTappin: " + wanTappinSize);
                notifyListeners();
            }
        }
    }

    /** Clears all the listeners. */
    public void clearListeners() {
        synchronized (listeners) {
            // Device lists are kept, so a listener added later still receives them through
            // addListener.
            listeners.clear();
            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Clear Reg listeners:");
        }
    }

    /** Clears all the devices of all source types. */
    public void clearDevices() {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Clear All discovered devices");
        // Listeners are not notified here. They see the emptied lists only on the next change or
        // registration.
        synchronized (lanDevices) {
            lanDevices.clear();
        }
        synchronized (wanCumulusDevices) {
            wanCumulusDevices.clear();
        }
        synchronized (wanTappinDevices) {
            wanTappinDevices.clear();
        }
    }

    private synchronized void notifyListeners() {
        if (debugEnabled) {
            AppLogger.getInstance().log(Level.INFO, "SG_SCAN notify scan list changed");
        }
        synchronized (listeners) {
            // A new list is built per notification, so listeners get a snapshot that later changes
            // to the internal lists do not alter.
            List<Device2> devices = collectDevices();
            for (ScanListener l : listeners) {
                l.onListUpdated(devices);
            }
            if (debugEnabled) {
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN notify merge scan list size" +
                            devices.size());
            }
            // Calls from the observer methods already hold this list's lock. Monitors are
            // reentrant, so taking it again here is allowed.
            synchronized (lanDevices) {
                if (lanDevices.size() > 0) {
                    List<UPnPDevice> nasList = new ArrayList<>();
                    for (Device2 nas2 : lanDevices) {
                        // Every LAN entry is expected to be a UPnPDevice. Devices marked as
                        // manually added are left out of the history.
                        UPnPDevice nas = (UPnPDevice) nas2;
                        if (!nas.isManualAdded()) {
                            nasList.add(nas);
                        }
                    }
                    AppPreferences prefers = ServiceLocator.get(AppPreferences.class);
                    // History is saved only when the LAN list is non-empty, so an empty LAN list
                    // leaves earlier history for this name untouched.
                    prefers.saveHistoryUpnpDevices(result.getName(), nasList);
                }
            }
            logDeviceLists();
        }
    }

    /**
     * Logs one fixed line per held device in each list; device details are not included.
     */
    private void logDeviceLists() {
        synchronized (lanDevices) {
            for (Device2 device : lanDevices) {
                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN LAN Device: ");
            }
        }
        synchronized (wanTappinDevices) {
            for (Device2 device : wanTappinDevices) {
                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN WAN Tappin Device: ");
            }
        }
        synchronized (wanCumulusDevices) {
            for (Device2 device : wanCumulusDevices) {
                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN WAN Cumulus Device: ");
            }
        }
    }

    /**
     * Order is LAN, Tappin, Cumulus. Nothing removes duplicates across lists, so a device present
     * in two lists appears twice.
     */
    private List<Device2> collectDevices() {
        List<Device2> devices = new ArrayList<>();
        synchronized (lanDevices) {
            devices.addAll(lanDevices);
        }
        synchronized (wanTappinDevices) {
            devices.addAll(wanTappinDevices);
        }
        synchronized (wanCumulusDevices) {
            devices.addAll(wanCumulusDevices);
        }
        return devices;
    }

    @Override
    public synchronized void deviceFound(DeviceSource type, Device2 device) {
        if (debugEnabled) {
            AppLogger.getInstance().log(Level.INFO, "SG_SCAN Device Found By: " + type);
        }
        // The five LAN source types share one list, so a device reported by both UPnP and JmDNS is
        // kept once if the two instances are equal.
        switch (type) {
            case LAN_OLD_UPNP:
            case LAN_UPNP:
            case LAN_JMDNS:
            case LAN_CUMULUS:
            case LAN_HISTORY:
                synchronized (lanDevices) {
                    addDevice(lanDevices, device);
                }
                break;
            case WAN_CUMULUS:
                synchronized (wanCumulusDevices) {
                    addDevice(wanCumulusDevices, device);
                }
                break;
            case WAN_TAPPIN:
                synchronized (wanTappinDevices) {
                    addDevice(wanTappinDevices, device);
                }
                break;
        }
    }

    /**
     * Null devices and duplicates by equals are ignored. Listeners are notified only when the list
     * actually grows.
     */
    private void addDevice(List<Device2> devices, Device2 device) {
        if (device != null && !devices.contains(device)) {
            devices.add(device);
            notifyListeners();
        }
    }

    @Override
    public synchronized void devicesFound(DeviceSource type, List<Device2> devices) {
        if (debugEnabled) {
            AppLogger.getInstance().log(Level.INFO, "SG_SCAN Multiple Devices Found By: " + type);
        }
        switch (type) {
            case LAN_OLD_UPNP:
            case LAN_UPNP:
            case LAN_JMDNS:
            case LAN_CUMULUS:
            case LAN_HISTORY:
                synchronized (lanDevices) {
                    addDevices(lanDevices, devices);
                }
                break;
            case WAN_CUMULUS:
                synchronized (wanCumulusDevices) {
                    addDevices(wanCumulusDevices, devices);
                }
                // The incoming batch, exactly as received, is also handed to the WAN session
                // manager's setCachedEntries. This happens even when the batch is empty or adds
                // nothing new.
                BusinessManager manager = ServiceLocator.get(BusinessManager.class);
                manager.wanSessionManager.setCachedEntries(devices);
                break;
            case WAN_TAPPIN:
                synchronized (wanTappinDevices) {
                    addDevices(wanTappinDevices, devices);
                }
                break;
        }
    }

    private void addDevices(List<Device2> curDevices, List<Device2> newDevices) {
        boolean update = false;
        for (Device2 device : newDevices) {
            if (device != null && !curDevices.contains(device)) {
                curDevices.add(device);
                update = true;
            }
        }
        // An empty batch still notifies, which is how a provider's cleanup makes listeners
        // refresh. For example, [] leaves update false, but its size is 0, so notifyListeners
        // runs.
        if (update || newDevices.size() == 0) {
            notifyListeners();
        }
    }

    @Override
    public synchronized void deviceLost(DeviceSource type, Device2 device) {
        if (debugEnabled) {
            AppLogger.getInstance().log(Level.INFO, "SG_SCAN Device Lost By: " + type);
        }
        switch (type) {
            case LAN_OLD_UPNP:
            case LAN_UPNP:
            case LAN_JMDNS:
            case LAN_CUMULUS:
            case LAN_HISTORY:
                synchronized (lanDevices) {
                    removeDevice(lanDevices, device);
                }
                break;
            case WAN_CUMULUS:
                synchronized (wanCumulusDevices) {
                    removeDevice(wanCumulusDevices, device);
                }
                break;
            case WAN_TAPPIN:
                synchronized (wanTappinDevices) {
                    removeDevice(wanTappinDevices, device);
                }
                break;
        }
    }

    private void removeDevice(List<Device2> curDevices, Device2 device) {
        // remove uses equals and returns false when the device is absent, so unknown or null
        // devices cause no notification.
        if (device != null && curDevices.remove(device)) {
            notifyListeners();
        }
    }
}
