/*
 * Finds satellite devices on the local network over multicast DNS and reports each one found or
 * lost to a ScanCallback. start() holds a Wi-Fi multicast lock, creates a JmDNS instance bound to
 * the device's IP address and listens for service types. When a type starting with the satellite
 * type appears, serviceTypeAdded subscribes to that type and gives it an empty list in
 * SERVICES_DETAILS. The add, resolve and remove events keep that list current, and
 * resolveUPnPDevice turns each entry into a UPnPDevice for the callback. stop() closes JmDNS,
 * releases the lock and clears the map.
 */
package com.selnobex.seagatemedia.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.selnobex.seagatemedia.business.service.discovery.ScanCallback;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

/**
 * Discovers Seagate satellite devices over zeroconf (jmDNS) and reports found and lost devices to the scan observer.
 */
public class JmDNSDiscoverer implements ScanDiscoverer, ServiceListener, ServiceTypeListener {

    /**
     * This is read once, when the discoverer is built; later changes to AppLogger.verbose do not
     * affect it.
     */
    private final boolean ENABLE_FINE_DEBUG_INFO = AppLogger.verbose;

    /**
     * Used as the JmDNS instance name and as the tag for warning logs.
     */
    private static final String HOSTNAME = "SeagateZeroConfig";
    private static final String SERVICE_INFO_PROP_SATELLITE_SSID = "satelliteSSID";
    private static final String SERVICE_INFO_PROP_SATELLITE_MODEL = "satelliteModel";
    private static final String SERVICE_INFO_PROP_SATELLITE_CENTRAL_MODEL_PREFIX = "SH";
    private static final String SERVICE_INFO_PROP_SATELLITE_WIRELESS_MODEL_PREFIX = "SW";
    private static final String SERVICE_INFO_PROP_SATELLITE_CUMULUS_MODEL_PREFIX = "cumulus";

    private final String SERVICE_TYPE_SEAGATE = "_satellite_info._tcp.local.";
    /**
     * Keyed by full service type. A type gets a list only in serviceTypeAdded, so add, resolve and
     * remove events for any other type are ignored.
     */
    public final ConcurrentHashMap<String, ArrayList<ServiceInfo>> SERVICES_DETAILS = new ConcurrentHashMap<String, ArrayList<ServiceInfo>>();

    private Context context;
    private ScanCallback scanObserver;
    private volatile boolean isStarted;

    public JmDNS jmdns = null;
    private WifiManager.MulticastLock multicastLock = null;

    public JmDNSDiscoverer(Context context, ScanCallback scanObserver) {
        this.context = context;
        this.scanObserver = scanObserver;
    }

    @Override
    public void start() {
        // Set before setup, so the flag is already true while setup runs; it goes back to false if
        // any step throws.
        isStarted = true;
        AppLogger.getInstance().log(Level.INFO, "SG_SCAN Starting " + HOSTNAME + "...");
        try {
            AppLogger.getInstance().log(Level.INFO, "SG_SCAN Starting Multicast Lock...");
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The lock is acquired before JmDNS is created so that multicast replies can reach
            // this device while the probe runs.
            InetAddress deviceIpAddress = MediaUtils2.getDeviceIpAddress(wifiManager);
            multicastLock = wifiManager.createMulticastLock(this.getClass().getName());
            // A reference-counted lock needs one release for each acquire; stopScan releases it
            // once and then drops the reference.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();

            AppLogger.getInstance().log(Level.INFO, "SG_SCAN Starting ZeroConf probe....");
            jmdns = JmDNS.create(deviceIpAddress, HOSTNAME);
            jmdns.addServiceTypeListener(this);
        } catch (Exception e) {
            isStarted = false;
            AppLogger.getInstance().log(Level.WARNING, HOSTNAME, e);
        }
        // This log line runs even when setup failed and the exception was caught.
        AppLogger.getInstance().log(Level.INFO, "SG_SCAN Started ZeroConf probe....");
    }

    @Override
    public void stop() {
        isStarted = false;
        AppLogger.getInstance().log(Level.INFO, "SG_SCAN Stopping " + HOSTNAME + "...");
        stopScan();
        // The map is cleared only after JmDNS is closed, so a later start begins with no known
        // types; types are added again through serviceTypeAdded.
        SERVICES_DETAILS.clear();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    private void stopScan() {
        try {
            if (jmdns != null) {
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN Stopping ZeroConf probe....");
                // JmDNS is set to null after closing; getDiscoveredDevices and resolveUPnPDevice
                // read this field.
                jmdns.unregisterAllServices();
                jmdns.close();
                jmdns = null;
            }
            // isHeld guards release, so stop can be called when start failed before acquire or
            // when stop has already run.
            if (multicastLock != null && multicastLock.isHeld()) {
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN ZeroConf Releasing Mutlicast Lock...");
                multicastLock.release();
                multicastLock = null;
            }
        } catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, HOSTNAME, e);
        }
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        if (ENABLE_FINE_DEBUG_INFO) {
            AppLogger.getInstance().logWithDetail(Level.INFO, "SG_SCAN ZeroConf serviceAdded: ", event.toString());
        }
        ArrayList<ServiceInfo> mapServiceDetails = SERVICES_DETAILS.get(event.getType());
        if (mapServiceDetails != null) {
            ServiceInfo info = event.getInfo();
            if (info != null) {
                // The entry is only recorded here; the device is reported to the observer in
                // serviceResolved, where it can be given an address.
                if (!mapServiceDetails.contains(info)) mapServiceDetails.add(info);
            }
        }
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        if (ENABLE_FINE_DEBUG_INFO) {
            AppLogger.getInstance().logWithDetail(Level.INFO, "SG_SCAN ZeroConf serviceRemoved: ", event.toString());
        }
        ArrayList<ServiceInfo> mapServiceDetails = SERVICES_DETAILS.get(event.getType());
        if (mapServiceDetails != null) {
            ServiceInfo info = event.getInfo();
            // Loss is reported only for an entry that was recorded for this type and that has at
            // least one address. The entry is removed even when no observer is set.
            if (info != null && mapServiceDetails.contains(info)) {
                if (scanObserver != null && info.getInetAddresses() != null && info.getInetAddresses().length > 0) {
                    // resolveUPnPDevice returns null for cumulus models and when an exception is
                    // caught, so onDeviceLost may receive null.
                    UPnPDevice device = resolveUPnPDevice(info);
                    scanObserver.onDeviceLost(device);
                }
                mapServiceDetails.remove(info);
            }
        }
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        if (ENABLE_FINE_DEBUG_INFO) {
            AppLogger.getInstance().logWithDetail(Level.INFO, "SG_SCAN ZeroConf serviceResolved: ", event.toString());
        }
        ArrayList<ServiceInfo> mapServiceDetails = SERVICES_DETAILS.get(event.getType());
        if (mapServiceDetails != null) {
            ServiceInfo info = event.getInfo();
            if (info != null) {
                // A resolve event for an entry not yet recorded adds it here. The observer is
                // notified on every resolve with an address, so one device can be reported more
                // than once.
                if (!mapServiceDetails.contains(info)) mapServiceDetails.add(info);
                if (scanObserver != null && info.getInetAddresses() != null && info.getInetAddresses().length > 0) {
                    // Just as in serviceRemoved, onDeviceFound may receive null.
                    UPnPDevice device = resolveUPnPDevice(info);
                    scanObserver.onDeviceFound(device);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.jmdns.ServiceTypeListener#serviceTypeAdded(javax.jmdns.ServiceEvent)
     */
    @Override
    public void serviceTypeAdded(ServiceEvent event) {
        if (ENABLE_FINE_DEBUG_INFO) {
            AppLogger.getInstance().logWithDetail(Level.INFO, "SG_SCAN ZeroConf serviceTypeAdded: ", event.toString());
        }
        // This is a prefix match, so each type that begins with the satellite type gets its own
        // listener and its own list under its full name.
        if (event.getType().startsWith(SERVICE_TYPE_SEAGATE)) {
            jmdns.addServiceListener(event.getType(), this);
            // The listener is registered before the list is stored. A put for a type already
            // present replaces its list with an empty one.
            SERVICES_DETAILS.put(event.getType(), new ArrayList<ServiceInfo>());
        }
    }

    /* (non-Javadoc)
     * @see javax.jmdns.ServiceTypeListener#subTypeForServiceTypeAdded(javax.jmdns.ServiceEvent)
     */
    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent event) {
        if (ENABLE_FINE_DEBUG_INFO) {
            AppLogger.getInstance().logWithDetail(Level.INFO, "SG_SCAN ZeroConf subTypeForServiceTypeAdded: ", event.toString());
        }
    }

    /**
     * Builds a fresh device list on request and does not use the callback. Failures are logged,
     * and the devices built so far are returned.
     */
    public List<UPnPDevice> getDiscoveredDevices() {
        AppLogger.getInstance().log(Level.INFO, "SG_SCAN ZeroConf getDiscoveredDevices");
        List<UPnPDevice> discoveredDevices = new ArrayList<UPnPDevice>();
        try {
            // Only the list stored under exactly the satellite type string is read. Types found by
            // the prefix match under longer names are not listed here.
            ArrayList<ServiceInfo> serviceInfosList = SERVICES_DETAILS.get(SERVICE_TYPE_SEAGATE);
            if (serviceInfosList != null) {
                for (int i = 0; i < serviceInfosList.size(); i++) {
                    // Each entry is looked up again by type and name so that current addresses are
                    // used. resolveUPnPDevice then repeats this lookup.
                    ServiceInfo resolvedServiceInfo = jmdns.getServiceInfo(serviceInfosList.get(i).getType(), serviceInfosList.get(i).getName());
                    UPnPDevice uPnPDevice = null;
                    if (resolvedServiceInfo != null && resolvedServiceInfo.getInetAddresses() != null && resolvedServiceInfo.getInetAddresses().length > 0) {
                        uPnPDevice = resolveUPnPDevice(resolvedServiceInfo);
                    }
                    if (uPnPDevice != null) {
                        discoveredDevices.add(uPnPDevice);
                        // The found device is logged only when isLoggingBlocked() returns true.
                        if (AppLogger.isLoggingBlocked()) {
                            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN -----ZeroConfig Found Device: " + uPnPDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ZeroConf Failed to get discovered devices", e);
        }
        return discoveredDevices;
    }

    /**
     * Builds a UPnPDevice from the resolved service; cumulus models yield no device.
     */
    private UPnPDevice resolveUPnPDevice(ServiceInfo serviceInfo) {
        UPnPDevice discoveredDevice = null;
        try {
            ServiceInfo resolvedServiceInfo = null;
            if (serviceInfo != null) {
                // If JmDNS has no entry for this type and name, the event's own info is used. If
                // jmdns is null after stop, the exception is caught and null is returned.
                resolvedServiceInfo = jmdns.getServiceInfo(serviceInfo.getType(), serviceInfo.getName());
                if (resolvedServiceInfo == null) {
                    resolvedServiceInfo = serviceInfo;
                }
            }
            if (resolvedServiceInfo != null && resolvedServiceInfo.getInetAddresses() != null && resolvedServiceInfo.getInetAddresses().length > 0) {
                if (ENABLE_FINE_DEBUG_INFO) {
                    AppLogger.getInstance().log(Level.WARNING, "SG_SCAN -----ZeroConfig Found Resolved Service: " + resolvedServiceInfo);
                }

                String address_Location = "http://" + resolvedServiceInfo.getInetAddresses()[0].getHostAddress();
                // The service name is the default display name. A satelliteSSID property overrides
                // it.
                String address_Name = resolvedServiceInfo.getName();
                boolean supportsSSIDChange = false;
                boolean isCentral = false;
                boolean isCumulus = false;
                boolean isWireless = false;
                // Properties are read from the argument, not from the re-resolved info. The name
                // and address, however, come from the re-resolved info.
                Enumeration<String> properties = serviceInfo.getPropertyNames();
                if (properties != null) {
                    while (properties.hasMoreElements()) {
                        String key = properties.nextElement();
                        // Keys match by prefix, so any key starting with satelliteSSID counts. If
                        // there are several, the last one in enumeration order sets the name.
                        if (key.startsWith(SERVICE_INFO_PROP_SATELLITE_SSID)) {
                            address_Name = serviceInfo.getPropertyString(key);
                        }
                        if (key.startsWith(SERVICE_INFO_PROP_SATELLITE_MODEL)) {
                            // The prefixes are checked in a fixed order. A value starting with
                            // "SH" sets isCentral and is not tested against the other prefixes,
                            // and "cumulus" is tested before "SW". A value that matches none sets
                            // no flag.
                            String value = serviceInfo.getPropertyString(key);
                            if (value.startsWith(SERVICE_INFO_PROP_SATELLITE_CENTRAL_MODEL_PREFIX)) {
                                isCentral = true;
                            } else if (value.startsWith(SERVICE_INFO_PROP_SATELLITE_CUMULUS_MODEL_PREFIX)) {
                                isCumulus = true;
                            } else if (value.startsWith(SERVICE_INFO_PROP_SATELLITE_WIRELESS_MODEL_PREFIX)) {
                                isWireless = true;
                            }
                        }
                    }
                }
                // Example: model "SH…" sets only isCentral, so SSID change is supported. Model
                // "SW…" sets isWireless, so it is not. Two model keys, one "SH…" and one "SW…",
                // set both flags, so it is not supported either.
                if (!isCumulus) {
                    // only a central model that is not wireless supports the SSID change
                    if (isCentral && !isWireless) {
                        supportsSSIDChange = true;
                    }

                    // The fourth constructor argument is always false for devices found here.
                    discoveredDevice = new UPnPDevice(address_Name, address_Location, supportsSSIDChange, false);
                }
            }
        } catch (Exception e) {
            // Errors are swallowed, so callers see null, the same result as for a cumulus model.
            if (ENABLE_FINE_DEBUG_INFO) {
                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ZeroConf Failed to extract device from jmDNS ServiceInfo", e);
            }
        }
        return discoveredDevice;
    }

    /**
     * Returns an HTML summary of one service for display: name and qualified name run together in
     * bold, then type, server:port, the first address, and each property as bold key = italic
     * value. Any exception, such as from a null argument, gives "Not Available".
     */
    public String getHtmlFormattedServiceInfoLog(ServiceInfo serviceInfo) {
        try {
            StringBuffer logMessage = new StringBuffer();
            logMessage.append("<b>");
            logMessage.append(serviceInfo.getName());
            logMessage.append(serviceInfo.getQualifiedName());
            logMessage.append("</b><br/>");
            logMessage.append(serviceInfo.getTypeWithSubtype());
            logMessage.append("<br/>");
            logMessage.append(serviceInfo.getServer());
            logMessage.append(':');
            logMessage.append(serviceInfo.getPort());
            logMessage.append("<br/>");

            // getInetAddresses() is assumed non-null here; a null result throws, and the method
            // returns the fallback text.
            if (serviceInfo.getInetAddresses().length > 0) {
                logMessage.append(serviceInfo.getInetAddresses()[0]);
                logMessage.append("<br/>");
            }
            Enumeration<String> propertyNames = serviceInfo.getPropertyNames();
            while (propertyNames.hasMoreElements()) {
                logMessage.append("<br/>");
                String key = propertyNames.nextElement();
                logMessage.append("<b>");
                logMessage.append(key);
                logMessage.append("</b>");
                logMessage.append(" = ");
                logMessage.append("<i>");
                logMessage.append(serviceInfo.getPropertyString(key));
                logMessage.append("</i>");
            }
            return logMessage.toString();
        } catch (Exception e) {
            AppLogger.getInstance().log(Level.INFO, "SG_SCAN Debug ZeroConf Failed to extract device from jmDNS ServiceInfo", e);
        }
        return "Not Available";
    }
}
