/*
 * Holds the in-memory state of the connected drive for the business layer: its identity, network
 * interfaces, partitions and files, scan status, settings flags and the services it offers.
 * Connection tasks fill the fields through setters, and many methods are aliases that write or
 * read the same field under another name, so several getters share one field (for example
 * primaryServer, networkType or scanStatus). clear() drops the per-connection lists before a new
 * connection loads them again, and buildFileEntries joins the server files with partition sizes
 * for the UI. Only the service list is guarded by a lock; the other fields are read and written
 * without synchronization.
 */
package com.selnobex.seagatemedia.business;

import com.selnobex.seagatemedia.businesscommon.model.ServiceVersion;
import com.selnobex.seagatemedia.businesscommon.types.AuthType;
import com.selnobex.seagatemedia.businesscommon.types.ChargingState;
import com.selnobex.seagatemedia.businesscommon.types.CompletionState;
import com.selnobex.seagatemedia.businesscommon.types.ConnectAction;
import com.selnobex.seagatemedia.businesscommon.types.ExecutionMode;
import com.selnobex.seagatemedia.businesscommon.types.PowerState;
import com.selnobex.seagatemedia.businesscommon.types.Result;
import com.selnobex.seagatemedia.businesscommon.types.TaskProgress;
import com.selnobex.seagatemedia.data.beans.ScannerStatusDetails;
import com.selnobex.seagatemedia.data.beans.json.Info;
import com.selnobex.seagatemedia.data.beans.json.NetInterface;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.beans.json.SmsCapabilities;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.ui.beans.ConnectedClient;
import com.selnobex.seagatemedia.ui.beans.TrafficInfo;
import com.selnobex.seagatemedia.uicommon.args.ApMode;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.FileEntry;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;
import com.selnobex.seagatemedia.uicommon.display.ToggleState;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

public class AppState {
    private boolean ready;
    private boolean online;
    private boolean scanning;

    private String serverName;

    /**
     * Initialized here and replaced by setPartitions, which clears the old list first, so a list
     * obtained earlier from getPartitions can later be emptied by setPartitions or clear.
     */
    private List<PartitionInfo> partitions = new ArrayList<PartitionInfo>();
    /**
     * Assigned only in the constructor: setServerFiles copies into this list and clear empties it
     * in place, so the reference never changes.
     */
    private List<ServerFile> serverFiles;
    private ScannerStatusDetails scanStatus;
    private int totalItems;

    private ApMode selectedSource;
    private int selectedIndex;

    private List<ServerInfo> shares;
    private String mediaPath;
    private String shareName;

    private String deviceId;
    private String deviceName;
    private String deviceToken;

    private NetInterface localInterface;
    private NetInterface remoteInterface;
    private String ipAddress;
    private String hostName;

    private AuthType networkType;
    private ToggleState storage;
    private Device2 primaryServer;
    private Device2 backupServer;
    private ExecutionMode accessMode;

    private int sessionId;
    private ConnectAction mediaType;
    private TaskProgress transport;
    private Result protocol;

    private ChargingState networkStatus;
    private CompletionState serverStatus;
    private boolean discoverable;
    private PowerState transferState;
    private boolean upgrading;
    private boolean sleeping;
    private List<ConnectedClient> uiItems;
    private List<TrafficInfo> uiGroups;

    private String lastError;
    private List<ServiceVersion> services;
    /**
     * Guards services; every service method takes it around each read and write of that list.
     */
    private final Object lock = new Object();

    private boolean wanConnected;

    private SmsCapabilities smsCapabilities;

    /**
     * Starts disconnected: both status enums at NOT_SET, and the shares, services, server-file and
     * UI lists empty rather than null; the device, interface and mode fields stay null until a
     * connection task sets them.
     */
    public AppState() {
        this.ready = false;
        this.online = false;

        this.serverName = null;
        this.networkStatus = ChargingState.NOT_SET;
        this.serverStatus = CompletionState.NOT_SET;

        this.shares = new ArrayList<ServerInfo>();
        this.services = new ArrayList<ServiceVersion>();
        this.serverFiles = new ArrayList<ServerFile>();

        this.uiItems = new ArrayList<>();
        this.uiGroups = new ArrayList<>();
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * Builds UI entries from the server files, naming each file by the last segment of its URL,
     * decoded with MediaUtils2.decodeUrlComponent. When partition info is loaded, a file yields
     * one entry for each partition whose name equals that name, carrying total, free and percent
     * used, and none if no partition matches. With no partition info, each file yields exactly one
     * entry carrying its id, URL and private-folder flag. Every file URL must be non-null.
     */
    public List<FileEntry> buildFileEntries() {
        List<FileEntry> list = new ArrayList<>();
        FileEntry entry;
        String filename;
        String url;
        boolean defaultPartition;
        for (ServerFile f : this.serverFiles) {
            url = f.getUrl();
            // lastIndexOf gives -1 when the URL has no slash, so substring(0) keeps the whole URL;
            // a URL ending in /media/Data gives Data.
            filename = MediaUtils2.decodeUrlComponent(url.substring(url.lastIndexOf("/") + 1));
            defaultPartition = f.isPrimaryPartition();
            // Example: files Data and Backup with partitions [Data] give a single sized entry,
            // Data; Backup is dropped because partitions are loaded but none carries its name.
            if (partitions.size() > 0) {
                for (PartitionInfo partition : partitions) {
                    if (filename.equals(partition.getPartition())) {
                        entry = new FileEntry(filename, partition.getTotal(), partition.getFree(),
                                partition.getPercentUsed(), defaultPartition);
                        // The sized constructor takes no id or URL, so both are set on the entry
                        // afterwards.
                        entry.setPath(f.getId());
                        entry.setUrl(f.getUrl());
                        list.add(entry);
                    }
                }
            } else {
                entry = new FileEntry(filename, f.getId(), f.getUrl(),
                        f.isPrivateFolderPartition(), defaultPartition);
                list.add(entry);
            }
        }
        return list;
    }

    // ==============================
    // Source
    // ==============================

    public ApMode getSelectedSource() {
        return selectedSource;
    }

    public void setSelectedSource(ApMode selectedSource) {
        this.selectedSource = selectedSource;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setHostName(String networkName) {
        this.hostName = networkName;
    }

    public AuthType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(AuthType networkType) {
        this.networkType = networkType;
    }

    public ToggleState getStorage() {
        return storage;
    }

    public void setStorage(ToggleState storage) {
        this.storage = storage;
    }

    public Device2 getPrimaryServer() {
        return primaryServer;
    }

    public void setPrimaryServer(Device2 primaryServer) {
        this.primaryServer = primaryServer;
    }

    public Device2 getBackupServer() {
        return backupServer;
    }

    public void setBackupServer(Device2 backupServer) {
        this.backupServer = backupServer;
    }

    public ExecutionMode getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(ExecutionMode accessMode) {
        this.accessMode = accessMode;
    }

    public void setTransport(TaskProgress transport) {
        this.transport = transport;
    }

    public void setProtocol(Result protocol) {
        this.protocol = protocol;
    }

    public void setMediaType(ConnectAction mediaType) {
        this.mediaType = mediaType;
    }

    public String getDeviceId() {
        // Nothing sets deviceId; the stores key transfers on getServerId, which falls back to the address.
        return getServerId();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public NetInterface getLocalInterface() {
        return localInterface;
    }

    public void setLocalInterface(NetInterface inf) {
        this.localInterface = inf;
    }

    public void setRemoteInterface(NetInterface inf) {
        this.remoteInterface = inf;
    }

    public List<PartitionInfo> getPartitions() {
        return this.partitions;
    }

    public void setPartitions(List<PartitionInfo> list) {
        // Clears the current list in place unless the caller passes that same list, then adopts
        // the caller's list by reference. Passing null leaves the emptied old list in place, so
        // partitions never becomes null; passing the list from getPartitions keeps its contents.
        if (list != this.partitions) {
            this.partitions.clear();
        }
        if (list != null) {
            this.partitions = list;
        }
    }

    public ScannerStatusDetails getScanStatus() {
        return this.scanStatus;
    }

    public void setScanStatus(ScannerStatusDetails details) {
        this.scanStatus = details;
    }

    public List<ServerInfo> getShares() {
        return shares;
    }

    /**
     * Stores the caller's list itself, not a copy; a null given here is what getShares then
     * returns.
     */
    public void setShares(List<ServerInfo> shares) {
        this.shares = shares;
    }

    /**
     * Replaces the list instead of clearing it, so a list obtained earlier from getShares keeps
     * its contents.
     */
    public void clearShares() {
        this.shares = new ArrayList<>();
    }

    public ChargingState getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(ChargingState networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setServerStatus(CompletionState serverStatus) {
        this.serverStatus = serverStatus;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    /**
     * The drive folders that hold the current search results; the folder picker starts at the
     * first one.
     */
    private List<com.selnobex.seagatemedia.uicommon.args.ContentLocation> contentLocations = new ArrayList<>();

    /**
     * Returns the live list; the class has no setter for it, so callers fill and clear this list
     * directly.
     */
    public List<com.selnobex.seagatemedia.uicommon.args.ContentLocation> getContentLocations() {
        return contentLocations;
    }

    public List<ServerFile> getServerFiles() {
        return serverFiles;
    }

    /**
     * Copies the caller's items into the list this class owns. The identity check matters: for the
     * same list, clear() would empty it before addAll could copy it, losing every file. Null just
     * empties the list.
     */
    public void setServerFiles(List<ServerFile> serverFiles) {
        if (serverFiles == this.serverFiles) {
            return;
        }
        this.serverFiles.clear();
        if (serverFiles != null) {
            this.serverFiles.addAll(serverFiles);
        }
    }

    public void setDiscoverable(boolean discoverable) {
        this.discoverable = discoverable;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setUiItems(List<ConnectedClient> items) {
        this.uiItems = items;
    }

    public List<ConnectedClient> getUiItems() {
        return uiItems;
    }

    public void setUiGroups(List<TrafficInfo> groups) {
        this.uiGroups = groups;
    }

    public List<TrafficInfo> getUiGroups() {
        return uiGroups;
    }

    public void setTransferState(PowerState transferState) {
        this.transferState = transferState;
    }

    public PowerState getTransferState() {
        return transferState;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean isDiscoverable() {
        return discoverable;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public boolean isConcurrentAccess() {
        // False while accessMode is unset, as isSingleAccess is too, so both can be false at the
        // same time.
        return (accessMode != null && accessMode == ExecutionMode.CONCURRENT);
    }

    public boolean isSingleAccess() {
        return (accessMode != null && accessMode == ExecutionMode.SINGLE);
    }

    public boolean isSleeping() {
        return sleeping;
    }

    // ==============================
    // Services
    // ==============================

    public void addServices(List<ServiceVersion> sv) {
        // Adds each version not already present according to equals, so loading the same list
        // twice adds nothing new; sv must not be null.
        synchronized (lock) {
            for (ServiceVersion v : sv) {
                if (!this.services.contains(v)) {
                    this.services.add(v);
                }
            }
        }
    }

    /**
     * Skips the duplicate check that addServices makes, so the same version can be listed twice;
     * lookups return the first match.
     */
    public synchronized void addService(ServiceVersion sv) {
        synchronized (lock) {
            services.add(sv);
        }
    }

    public synchronized void clearServices() {
        synchronized (lock) {
            services.clear();
        }
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String error) {
        lastError = error;
    }

    public synchronized boolean hasService(Class<? extends ApiRequest> c) {
        synchronized (lock) {
            for (ServiceVersion v : services) {
                String name = c.getAnnotation(ApiEndpoint.class).path();
                if (v.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }
    }

    public synchronized boolean hasServiceNamed(String name) {
        synchronized (lock) {
            for (ServiceVersion v : services) {
                if (v.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }
    }

    public synchronized float getServiceLevel(Class<? extends ApiRequest> c) {
        synchronized (lock) {

            for (ServiceVersion v : services) {
                String name = c.getAnnotation(ApiEndpoint.class).path();
                if (v.getName().equalsIgnoreCase(name)) {
                    return v.getRevisionAPI();
                }
            }
            return 0f;
        }
    }

    public boolean hasServiceLevel(Class<? extends ApiRequest> c, float level) {
        // Example: a revision of 1.5 with level 2.0 gives false, a revision of 2.0 gives true. The
        // hasService check keeps an absent service, read as 0, from passing when level is 0 or
        // below.
        return hasService(c) && getServiceLevel(c) >= level;
    }

    public boolean isWanConnected() {
        return wanConnected;
    }

    public void setWanConnected(boolean wanConnected) {
        this.wanConnected = wanConnected;
    }

    public SmsCapabilities getSmsCapabilities() {
        return smsCapabilities;
    }

    public void setSmsCapabilities(SmsCapabilities smsCapabilities) {
        this.smsCapabilities = smsCapabilities;
    }

    // ==============================
    // Connected device and its details, as the connection tasks fill them in
    // ==============================

    private Device2 lastActiveDevice;
    private List<Device2> cachedDevices;
    private List<Device2> devices;
    private String wifiSsid;
    private int wifiChannel;
    /**
     * Starts at NOT_INITIALIZED rather than null, unlike storage, which has the same ToggleState
     * type.
     */
    private ToggleState telemetryState = ToggleState.NOT_INITIALIZED;
    private int batteryPercent;
    private boolean fileBrowserAvailable;
    private boolean mobileFriendly;
    private boolean sambaEnabled;
    private boolean dlnaEnabled;
    private boolean ecoModeEnabled;
    private boolean localAccess;
    private boolean cloudLinked;
    private boolean cumulusAvailable;
    private boolean cumulusLoggedIn;
    private boolean firmwareUploaded;
    private boolean reconnecting;
    private boolean switchingDevice;
    private String firmwareVersion;
    private Info deviceInfo = new Info();
    private String datesCheckValue;
    private List<ConnectedClient> connectedClients = new ArrayList<>();
    private int clientCount;

    /** The device the connection machine works with; the previous one is kept as the last active device. */
    public Device2 getActiveDevice() {
        return primaryServer;
    }

    /**
     * Remembers the previous device only when one was set. After A, then null, then B,
     * lastActiveDevice is A at both later steps: the null step records A and the B step finds
     * nothing to record. setPrimaryServer writes the same field but leaves lastActiveDevice
     * unchanged.
     */
    public void setActiveDevice(Device2 device) {
        if (primaryServer != null) {
            lastActiveDevice = primaryServer;
        }
        primaryServer = device;
    }

    public Device2 getLastActiveDevice() {
        return lastActiveDevice;
    }

    /**
     * This getter and the ones below it, up to getCurrentSatellite, all return primaryServer, the
     * same field that getPrimaryServer and getActiveDevice read.
     */
    public Device2 getConnectedDevice() {
        return primaryServer;
    }

    public Device2 getCurrentDevice() {
        return primaryServer;
    }

    public Device2 getCurrentServer() {
        return primaryServer;
    }

    public Device2 getServer() {
        return primaryServer;
    }

    public Device2 getDevice() {
        return primaryServer;
    }

    public Device2 getSelectedDevice() {
        return primaryServer;
    }

    public Device2 getCurrentSatellite() {
        return primaryServer;
    }

    /**
     * The reserved device is backupServer, the same field that getBackupServer and setBackupServer
     * use.
     */
    public Device2 getReservedDevice() {
        return backupServer;
    }

    public void setReservedDevice(Device2 device) {
        backupServer = device;
    }

    /**
     * Both connection checks only test that a primary device is set, not that it answers.
     */
    public boolean isConnected() {
        return primaryServer != null;
    }

    public boolean isDeviceConnected() {
        return primaryServer != null;
    }

    /** Key of the connected drive: its id from the device info, else its address (it also names a preferences file). */
    public String getServerId() {
        if (deviceId != null) {
            return deviceId;
        }
        // The address form is stripHttpPrefix applied to the device URL; with no id and no device
        // the key is null, so callers that key storage on it must handle null.
        return primaryServer == null ? null : com.selnobex.seagatemedia.util.MediaUtils2.stripHttpPrefix(primaryServer.getUrl());
    }

    public String getCurrentServerId() {
        return getServerId();
    }

    public String getSourceKey() {
        return getServerId();
    }

    public String getCurrentKey() {
        return getServerId();
    }

    public String getDeviceName() {
        // A name given through setDeviceName wins; otherwise the connected device's own name is
        // used, or null when no device is set.
        return deviceName != null ? deviceName : (primaryServer == null ? null : primaryServer.getName());
    }

    public void setCachedDevices(List<Device2> cachedDevices) {
        this.cachedDevices = cachedDevices;
    }

    public void setDevices(List<Device2> devices) {
        this.devices = devices;
    }

    public int getDeviceCount() {
        // Gives 0 before setDevices is called or after it receives null.
        return devices == null ? 0 : devices.size();
    }

    /**
     * setNetInterface and setInternalInterface both write localInterface; setDirectInterface and
     * setExternalInterface both write remoteInterface.
     */
    public void setNetInterface(NetInterface inf) {
        setLocalInterface(inf);
    }

    public void setDirectInterface(NetInterface inf) {
        setRemoteInterface(inf);
    }

    public NetInterface getConnectionInfo() {
        return localInterface;
    }

    public NetInterface getExternalInterface() {
        return remoteInterface;
    }

    /** The Wi-Fi network the drive itself is joined to: the device token that the network scan marks as joined. */
    public void setNetwork(String network) {
        this.deviceToken = network;
    }

    /**
     * getDeviceToken, getConnectedNetwork, setNetwork and setDeviceToken all share the deviceToken
     * field.
     */
    public String getConnectedNetwork() {
        return deviceToken;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    /** The drive's encryption, as its service status reports it (setEncryption). */
    public AuthType getWifiEncryption() {
        return networkType;
    }

    public int getWifiChannel() {
        return wifiChannel;
    }

    public void setChannel(int channel) {
        this.wifiChannel = channel;
    }

    /** The drive's network security, as networkSecurityStatus reports it (setPowerState). */
    public PowerState getFirewallStatus() {
        return transferState;
    }

    // Access mode, battery, power and transition state under the names the tasks use

    public ExecutionMode getExecutionMode() {
        return accessMode;
    }

    public ExecutionMode getApMode() {
        return accessMode;
    }

    public void setApMode(ExecutionMode mode) {
        setAccessMode(mode);
    }

    public boolean isDirectConnection() {
        // True once any access mode is set, concurrent or single.
        return accessMode != null;
    }

    public boolean isLocalMode() {
        // The inverse of wanConnected, so the state counts as local until the WAN flag is set.
        return !wanConnected;
    }

    public boolean isRemoteConnection() {
        return wanConnected;
    }

    public AuthType getAuthType() {
        return networkType;
    }

    /**
     * Charging state, battery status and network status are all the networkStatus field, which
     * starts at NOT_SET.
     */
    public void setCharging(ChargingState state) {
        setNetworkStatus(state);
    }

    public ChargingState getChargingState() {
        return networkStatus;
    }

    public ChargingState getBatteryStatus() {
        return networkStatus;
    }

    public void setBatteryPercent(int percent) {
        this.batteryPercent = percent;
    }

    /**
     * Both battery getters read batteryPercent, which stays 0 until setBatteryPercent is called.
     */
    public int getBatteryPercentage() {
        return batteryPercent;
    }

    public int getBatteryLevel() {
        return batteryPercent;
    }

    /**
     * These setters forward to the older names: completion state goes to serverStatus, power state
     * to transferState, AP transition to transport, result code to protocol and last operation to
     * mediaType.
     */
    public void setCompletionState(CompletionState state) {
        setServerStatus(state);
    }

    public void setPowerState(PowerState state) {
        setTransferState(state);
    }

    public void setApTransition(TaskProgress progress) {
        setTransport(progress);
    }

    public void setLastResultCode(Result result) {
        setProtocol(result);
    }

    public void setLastOperation(ConnectAction action) {
        setMediaType(action);
    }

    public void setScannerStatus(ScannerStatusDetails details) {
        setScanStatus(details);
    }

    public ScannerStatusDetails getScannerStatus() {
        return scanStatus;
    }

    public ScannerStatusDetails getScannerStatusDetails() {
        return scanStatus;
    }

    public ScannerStatusDetails getStatusDetails() {
        return scanStatus;
    }

    /**
     * Category counts and the selected item both write selectedSource, so whichever of
     * setSelectedSource, setCategoryCounts or setSelectedItem runs last wins.
     */
    public void setCategoryCounts(ApMode counts) {
        setSelectedSource(counts);
    }

    public ApMode getCategoryCount() {
        return selectedSource;
    }

    public void setSelectedItem(ApMode counts) {
        setSelectedSource(counts);
    }

    /** Forgets the connected drive's details before a new connection loads them again. */
    public void clear() {
        // Shares get a new list while partitions and server files are emptied in place, so a list
        // taken from getShares keeps its items but lists taken from getPartitions or
        // getServerFiles become empty. The connected device, interfaces, flags and deviceInfo are
        // left unchanged.
        clearShares();
        clearServices();
        partitions.clear();
        serverFiles.clear();
        scanStatus = null;
        ready = false;
    }

    // Services the drive lists, under the names the callers ask with

    public void setOperations(List<ServiceVersion> operations) {
        // Replaces the whole service list with the given one, dropping duplicates within it;
        // operations must not be null.
        clearServices();
        addServices(operations);
    }

    public void addServiceVersion(ServiceVersion sv) {
        addService(sv);
    }

    public boolean hasServiceVersion(String name) {
        return hasServiceNamed(name);
    }

    /**
     * Every name from here to hasData asks hasService, so they all give the same answer for a
     * given request class.
     */
    public boolean isRequestSupported(Class<? extends ApiRequest> c) {
        return hasService(c);
    }

    public boolean supports(Class<? extends ApiRequest> c) {
        return hasService(c);
    }

    public boolean isSupported(Class<? extends ApiRequest> c) {
        return hasService(c);
    }

    public boolean isEnabled(Class<? extends ApiRequest> c) {
        return hasService(c);
    }

    public boolean isFeatureSupported(Class<? extends ApiRequest> c) {
        return hasService(c);
    }

    public boolean isRegistered(Class<? extends ApiRequest> c) {
        return hasService(c);
    }

    public boolean hasData(Class<? extends ApiRequest> c) {
        return hasService(c);
    }

    public boolean isRequestVersionSupported(Class<? extends ApiRequest> c, float level) {
        return hasServiceLevel(c, level);
    }

    public int getApiVersion(Class<? extends ApiRequest> c) {
        // Truncates the revision: 2.7 gives 2, and an absent service gives 0.
        return (int) getServiceLevel(c);
    }

    public float getFeatureVersion(Class<? extends ApiRequest> c) {
        return getServiceLevel(c);
    }

    public float getSettingFor(Class<? extends ApiRequest> c) {
        return getServiceLevel(c);
    }

    public float getValue(Class<? extends ApiRequest> c) {
        return getServiceLevel(c);
    }

    // Drive settings and account flags

    public ToggleState getTelemetryState() {
        return telemetryState;
    }

    public void setTelemetryState(ToggleState telemetryState) {
        this.telemetryState = telemetryState;
    }

    public void setFileBrowserAvailable(boolean available) {
        this.fileBrowserAvailable = available;
    }

    public boolean isFileBrowserSupported() {
        return fileBrowserAvailable;
    }

    public void setMobileFriendly(boolean mobileFriendly) {
        this.mobileFriendly = mobileFriendly;
    }

    public void setSambaStatus(boolean enabled) {
        this.sambaEnabled = enabled;
    }

    public boolean isSambaEnabled() {
        return sambaEnabled;
    }

    public void setMiniDlnaStatus(boolean enabled) {
        this.dlnaEnabled = enabled;
    }

    public boolean isDlnaEnabled() {
        return dlnaEnabled;
    }

    public boolean isEcoModeEnabled() {
        return ecoModeEnabled;
    }

    public void setEcoModeEnabled(boolean enabled) {
        this.ecoModeEnabled = enabled;
    }

    public void setLocalAccess(boolean localAccess) {
        this.localAccess = localAccess;
    }

    /** A drive is connected (nothing sets local access on, so it can't gate the file browser). */
    public boolean isReachable() {
        return primaryServer != null;
    }

    public void setCloudLinked(boolean cloudLinked) {
        this.cloudLinked = cloudLinked;
    }

    public void setCumulusAvailable(boolean cumulusAvailable) {
        this.cumulusAvailable = cumulusAvailable;
    }

    public void setCumulusLoggedIn(boolean cumulusLoggedIn) {
        this.cumulusLoggedIn = cumulusLoggedIn;
    }

    public void setFirmwareUploaded(boolean firmwareUploaded) {
        this.firmwareUploaded = firmwareUploaded;
    }

    /** Saved filters are kept per connected drive. */
    public String getViewMode() {
        return getServerId();
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /** Firmware and media-server versions of the connected drive. */
    public Info getDeviceInfo() {
        // deviceInfo is created along with this object and only its fields change, so the version
        // setters below need no null check and a caller holding the Info sees later updates.
        return deviceInfo;
    }

    public void setRevision(String revision) {
        deviceInfo.setRevision(revision);
    }

    public void setVersion(String version) {
        deviceInfo.setVersion(version);
    }

    public void setPicVersion(String picVersion) {
        deviceInfo.setPicVersion(picVersion);
    }

    public void setDbVersion(String dbVersion) {
        deviceInfo.setDbVersion(dbVersion);
    }

    public void setUid(String uid) {
        deviceInfo.setUid(uid);
    }

    public void setExternalInterface(NetInterface inf) {
        setRemoteInterface(inf);
    }

    public void setInternalInterface(NetInterface inf) {
        setLocalInterface(inf);
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public void setSwitchingDevice(boolean switchingDevice) {
        this.switchingDevice = switchingDevice;
    }

    public String getDatesCheckValue() {
        return datesCheckValue;
    }

    public void setDatesCheckValue(String datesCheckValue) {
        this.datesCheckValue = datesCheckValue;
    }

    public List<ConnectedClient> getConnectedClients() {
        return connectedClients;
    }

    public void setConnectedClients(List<ConnectedClient> clients) {
        this.connectedClients = clients;
    }

    /** Number of clients the drive's status reports, kept apart from the client list. */
    public void setClients(int count) {
        this.clientCount = count;
    }

    public int getConnectedClientCount() {
        return clientCount;
    }

    public int getConnectedUsers() {
        return clientCount;
    }

    /**
     * Encryption and auth type both write networkType, which getWifiEncryption, getAuthType and
     * getNetworkType all read.
     */
    public void setEncryption(AuthType encryption) {
        setNetworkType(encryption);
    }

    public void setAuthType(AuthType authType) {
        setNetworkType(authType);
    }

    public List<TrafficInfo> getTrafficInfo() {
        // Traffic info and the UI groups are the same list, uiGroups.
        return uiGroups;
    }

    public void setTrafficInfos(List<TrafficInfo> infos) {
        setUiGroups(infos);
    }
}
