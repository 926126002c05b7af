/*
 * Base for scan providers. It wraps a ScanDiscoverer, keeps a de-duplicated list of the devices
 * that discoverer reports through the callback methods, and forwards each change to a ScanObserver
 * tagged with the subclass's getType. A subclass constructor must call setDiscoverer first. After
 * that, start clears the list and starts the discoverer, and stop halts it. The running flag drops
 * callbacks that arrive outside that window. Every shown read and write of the list happens inside
 * synchronized(devices), so discoverer threads and callers of cleanup take turns on it.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import android.content.Context;

import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.ScanDiscoverer;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public abstract class AbstractScanProvider implements ScanProvider {
    protected Context context;
    protected ScanObserver observer;
    protected final List<Device2> devices = new ArrayList<>();
    /**
     * Volatile because discoverer callbacks read it on other threads. It only gates those
     * callbacks; isRunning asks the discoverer itself, so the two can differ.
     */
    protected volatile boolean running = false;
    protected ScanDiscoverer discoverer;

    protected AbstractScanProvider(Context context, ScanObserver observer) {
        this.context = context;
        this.observer = observer;
    }

    protected void setDiscoverer(ScanDiscoverer discoverer) {
        this.discoverer = discoverer;
    }

    @Override
    public boolean isRunning() {
        return discoverer != null && discoverer.isStarted();
    }

    @Override
    public void start() {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Provider start: " + getType());
        // Without a discoverer, start only logs and the flag stays unchanged.
        if (discoverer != null) {
            // Set before cleanup and start, so devices reported as soon as the discoverer starts
            // are kept rather than dropped.
            running = true;
            // Clears results from any previous run before discovery begins.
            cleanup();
            discoverer.start();
        }
    }

    @Override
    public void stop() {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Provider stop: " + getType());
        if (discoverer != null) {
            // Cleared before stopping, so reports that arrive during or after shutdown are
            // ignored. The list keeps its devices until cleanup runs.
            running = false;
            discoverer.stop();
        }
    }

    @Override
    public void cleanup() {
        AppLogger.getInstance().log(
                Level.WARNING, "SG_SCAN Provider clear devices: " + getType());
        synchronized (devices) {
            // The observer is told only when something was actually removed, and it receives a
            // fresh empty list. ScanAggregator.addDevices treats that empty list as a reason to
            // notify its listeners, but it does not remove its own copies.
            if (devices.size() > 0) {
                devices.clear();
                if (observer != null) {
                    observer.devicesFound(getType(), new ArrayList<Device2>());
                }
            }
        }
    }

    @Override
    public void onDeviceFound(Device2 device) {
        if (running) {
            synchronized (devices) {
                // Duplicates by equals are ignored, so the observer hears about each distinct
                // device once per run.
                if (!devices.contains(device)) {
                    devices.add(device);
                    if (observer != null) {
                        observer.deviceFound(getType(), device);
                    }
                }
            }
        }
    }

    @Override
    public void onDevicesFound(List<Device2> devices) {
        if (running) {
            synchronized (this.devices) {
                boolean newList = false;
                for (Device2 device : devices) {
                    if (!this.devices.contains(device)) {
                        newList = true;
                        this.devices.add(device);
                    }
                }
                // The observer receives the whole incoming list, including devices already held,
                // but only if at least one entry was new. For example, incoming [A, B] with A
                // already held adds B and forwards [A, B].
                if (newList && observer != null) {
                    observer.devicesFound(getType(), devices);
                }
            }
        }
    }

    @Override
    public void onDeviceLost(Device2 device) {
        if (running) {
            synchronized (devices) {
                // Looks for the held instance that matches the lost report. That held instance,
                // not the argument, is removed and passed to the observer.
                Device2 curDevice = null;
                Iterator<Device2> it = devices.iterator();
                while (it.hasNext()) {
                    Device2 next = it.next();
                    if (device instanceof UPnPDevice && next instanceof UPnPDevice) {
                        if (!device.equals(next)) {
                            // A lost UPnP device with a URL only matches an equal device.
                            if (device.getUrl() != null) {
                                continue;
                            }
                            // Without a URL, the report is matched by its identity fields. In
                            // effect an equal UUID is enough, since the last alternative requires
                            // nothing else.
                            UPnPDevice lostDevice = (UPnPDevice) device;
                            UPnPDevice nextDevice = (UPnPDevice) next;
                            boolean upnpMatch = lostDevice.hasNetworkPath() && nextDevice.hasNetworkPath()
                                    && lostDevice.getUuid().equals(nextDevice.getUuid())
                                    && lostDevice.getNetworkPath().equals(nextDevice.getNetworkPath())
                                    || lostDevice.hasUuid() && nextDevice.hasUuid()
                                    && lostDevice.getUuid().equals(nextDevice.getUuid())
                                    || lostDevice.getUuid().equals(nextDevice.getUuid());
                            if (!upnpMatch) {
                                continue;
                            }
                        }
                    } else if (!device.equals(next)) {
                        // A pair that is not equal matches only when both are CumulusDevice with
                        // equal device ids, or both are TappinDevice with equal ids. Mixed types,
                        // including UPnP against non-UPnP, match only if equal.
                        boolean idMatch = device instanceof CumulusDevice && next instanceof CumulusDevice
                                && ((CumulusDevice) device).getDeviceId().equals(((CumulusDevice) next).getDeviceId())
                                || device instanceof TappinDevice && next instanceof TappinDevice
                                && ((TappinDevice) device).getId().equals(((TappinDevice) next).getId());
                        if (!idMatch) {
                            continue;
                        }
                    }
                    curDevice = next;
                    break;
                }
                // remove succeeds for the held instance found above, so the observer is told only
                // when a match existed.
                if ((curDevice != null) && devices.remove(curDevice)
                        && observer != null) {
                    observer.deviceLost(getType(), curDevice);
                }
            }
        }
    }
}
