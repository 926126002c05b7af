package com.amazon.whisperplay.fling.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.PlayerDiscovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * This class is an adapter between the Fling controller interface and the WhisperLink API.
 * It keeps a registry of players for the devices discovered on the network and hosts the
 * server with the callback processors used by the WhisperLink platform.
 */
public class WPControllerAdapter {

    /**
     * Log tag shared by every message this adapter writes.
     */
    private static final String LOG_TAG = "WPControllerAdapter";
    /**
     * Sent to the platform as the FlingSDKVersion capability in getHandler.
     */
    private final static String FLING_VERSION = "1.3.0";

    /**
     * Set in initWithServiceId and used to scope the first device list to the chosen service id.
     */
    private static DescriptionFilter filter;

    private static PlayerDiscovery.Listener listener;
    private static WPServer server;
    private static String serviceId;
    private static String packageName;

    //Players of the known devices, keyed by device uuid
    private static Map<String, Player> players = new HashMap<String, Player>();

    //Wait for the connection to the WhisperLink platform to be established
    static private Object handlerLock = new Object();
    /**
     * Becomes true only at the end of onConnected setup and false again in shutdown; getHandler
     * waits on handlerLock until it is true.
     */
    static private volatile boolean available = false;

    private final static WhisperLinkPlatformListener platformListener = new WhisperLinkPlatformListener() {

        @Override
        public void onConnected() {

            // Setup runs on a worker thread; callers of getHandler block until available is set at
            // the end of this run.
            ThreadUtils.runInWorker(new Runnable() {
                public void run() {

                    // Any exception before the synchronized block is logged, and waiting threads
                    // are then released.
                    try {
                        Log.i(LOG_TAG, "WhisperLinkPlatform connected");
                        //Start the callback handler
                        server = WhisperLinkUtil.createDefaultServer(new WPProcessor[]{new CallbackProcessor(serviceId),
                                new PreferenceStore()},12);
                        Log.i(LOG_TAG, "WhisperLinkPlatform connected - start callback handler");
                        // The server must be running and assigned before initRegistrarListener,
                        // which logs an error and registers nothing while server is null.
                        server.start();

                        //Initialize the registrar listener
                        Log.i(LOG_TAG, "WhisperLinkPlatform connected - init registrarListener");
                        initRegistrarListener();

                        //Notify any threads waiting for the handler
                        synchronized (handlerLock) {
                            Log.i(LOG_TAG, "WhisperLinkPlatform connected - synchronized enter");
                            // Set under handlerLock so a thread in getHandler cannot miss the
                            // notifyAll between its check and its wait.
                            available = true;
                            handlerLock.notifyAll();
                            Log.i(LOG_TAG, "WhisperLinkPlatform connected - synchronized exit");
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Exception: ", e);
                        // Release any threads waiting in getHandler so they do not block forever.
                        synchronized (handlerLock) {
                            available = true;
                            handlerLock.notifyAll();
                        }
                    }
                }
            });
        }

        @Override
        public void onConnectFailed(int reason) {
            /*
             * Connecting to the WhisperLink platform failed. Will invoke the discovery
             * failure callback
             */
            if (listener != null) {
                // A throwing client callback is logged and does not reach the platform.
                try {
                    listener.discoveryFailure();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception in client discovery failure callback", e);
                }
            }
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onDisconnectFailed(int reason) {

        }

    };

    /**
     * Initialize the Controller with service id of amzn.thin.pl
     *
     * @param ctx - caller context
     * @param discoveryListener - listener for receiving discovery updates
     */
    public static final void initialize(Context ctx, PlayerDiscovery.Listener discoveryListener) {
        // Default service id used to scope discovery.
        initWithServiceId(ctx, "amzn.thin.pl", discoveryListener);
    }

    /**
     * Initialize the Controller with the specified service id
     *
     * @param ctx - caller context
     * @param serviceId - service id to be used for scoping discovery
     * @param discoveryListener - listener for receiving discovery updates
     */
    public static final void initWithServiceId(Context ctx, String serviceId, PlayerDiscovery.Listener discoveryListener) {
        // These fields are set before bind because onConnected reads serviceId and filter.
        WPControllerAdapter.listener = discoveryListener;
        WPControllerAdapter.serviceId = serviceId;
        WPControllerAdapter.packageName = ctx.getPackageName();
        filter = new SimpleFilter.ServiceIdFilter(serviceId);
        // Players left from an earlier initialization are dropped.
        players.clear();
        WhisperLinkPlatform.bind(ctx, platformListener);
    }

    /**
     * Shutdown the adapter.
     */
    public static final void shutdown() {
        // Cleared first so device callbacks that arrive during teardown are ignored.
        listener = null;
        shutdownAdapter();
        WhisperLinkPlatform.unbind(platformListener);
        // Reset after unbinding so getHandler waits for the next connection.
        available = false;
    }

    /**
     * Handles a device discovery from the discovery mechanism of the WhisperPlay platform
     *
     * @param device - whisperplay device that was discovered.
     */
    final static void handleDeviceFound(Device device) {
        if (listener != null) {
            try {
                // A new Player is handed to the listener but is not stored in players.
                Player player = players.get(device.getUuid());
                if (null == player) {
                    //Create a new player for the specified 'device'
                    player = new Player(device);
                }
                listener.playerDiscovered(player);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception in client discovery callback", e);
            }
        }
    }

    /**
     * Handle the removal of the device from the WhisperPlay registrar
     *
     * @param device - whisperplay device that was removed.
     */
    final static void handleDeviceLost(Device device) {
        if (listener != null) {
            try {
                // Removed so later status updates for this uuid are ignored by dispatchStatus.
                Player player = players.remove(device.getUuid());
                if (null == player) {
                    //Create a new player for the specified 'device'
                    player = new Player(device);
                }
                listener.playerLost(player);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception in client discovery (removed) callback", e);
            }
        }
    }

    /**
     * Dispatch status updates received on the report interface
     *
     * @param uuid - device id that generated the status update
     * @param status - status update
     */
    final static void dispatchStatus(String uuid, SimplePlayerStatus status, long ipaddr) {
        // Status for a uuid with no stored player is dropped.
        Player player = players.get(uuid);
        if (null != player) {
            player.updateStatus(status, ipaddr);
        }
    }

    protected static final Map<String, Player> getPlayers() {
        // This is the live map, so changes made through it change the registry.
        return players;
    }

    /**
     * Register the callback handler for the specified device
     */
    final static DeviceCallback registerHandlerForDevice(Device device) {
        //If already registered, return null
        if (players.containsKey(device.getUuid())) {
            // Null means no new handler; it is also null when getHandler finds no server.
            Log.i(LOG_TAG, "registerHandlerForDevice - already registered");
            return null;
        }

        //Return the callback handler
        Log.i(LOG_TAG, "registerHandlerForDevice - getting from processor");
        // May block until the platform connection setup has finished.
        return getHandler();

    }

    final static DeviceCallback getHandler() {

        //wait for the WhisperPlayAvailable
        synchronized(handlerLock) {
            // Waits with no timeout; an interrupt is logged and ends the wait with no handler.
            while (!available) {
                try {
                    Log.d(LOG_TAG, "getHandler - wait for WhisperPlayAvailable");
                    handlerLock.wait();
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "InterruptedException msg=" + e);
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }

        //If the handler has been established successfully
        if (server != null) {

            // Return the callback handler
            DeviceCallback deviceCallback = ((WPCallback) server.findProcessor(CallbackProcessor.class)).getRegisteredCallback();
            // exInfo is created when absent so the setters below always have an object.
            if (deviceCallback.device.getExInfo() == null){
                deviceCallback.device.setExInfo(new ExtendedInfo());
            }
            deviceCallback.device.exInfo.setManufacturer(Build.MANUFACTURER);
            deviceCallback.device.exInfo.setModel(Build.MODEL);
            // The fields are explicitly marked as set.
            deviceCallback.device.exInfo.setManufacturerIsSet(true);
            deviceCallback.device.exInfo.setModelIsSet(true);

            // Existing capability entries are kept; e.g. {a=b} becomes {a=b,
            // FlingSDKVersion=1.3.0}, and an older version value is overwritten.
            Dictionary dict = new Dictionary();
            Map<String,String> kv = new HashMap<String, String>();
            if (deviceCallback.device.exInfo.getCapabilities() != null) {
                dict = deviceCallback.device.exInfo.getCapabilities();
                if (dict.getEntries() != null) {
                    kv = dict.getEntries();
                }
            }
            kv.put("FlingSDKVersion", FLING_VERSION);
            dict.setEntries(kv);
            dict.setEntriesIsSet(true);
            deviceCallback.device.exInfo.setCapabilities(dict);
            deviceCallback.device.exInfo.setCapabilitiesIsSet(true);
            return deviceCallback;
        } else {
            Log.e(LOG_TAG, "getHandler - mCallbackHandler was null");
            return null;
        }
    }

    public static String getPackageName(){
        // Null until initWithServiceId has run.
        return packageName;
    }

    /**
     * Unregister the callback handler for the specified device
     */
    final static void unregisterHandlerForDevice(Device device) {
        //Remove the device from the map
        Log.i(LOG_TAG, "unregisterHandlerForDevice - Removing device from the map");
        // After removal, registerHandlerForDevice returns a handler for this device again.
        players.remove(device.getUuid());
    }

    final static Connection<SimplePlayer.Iface, SimplePlayer.Client> createPlayerConnection(Device device) {
        // The lookup is limited to the configured service id on this device.
        SimpleFilter.ServiceIdDeviceFilter descFilter = new SimpleFilter.ServiceIdDeviceFilter(serviceId,
                device);
        return new Connection<SimplePlayer.Iface, SimplePlayer.Client>(device, WhisperLinkUtil
                .quickDescriptionLookup(descFilter),
                new SimplePlayer.Client.Factory());
    }

    /**
     * Create the registrar listener
     */
    private final static void initRegistrarListener() {
        // Kept outside the try so the finally block can close it even when connect fails.
        Connection<Registrar.Iface, Registrar.Client> registrarConnection = null;
        try {
            //Get registrar connection from the WhisperPlay API
            registrarConnection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface rClient = registrarConnection.connect();

            if (server != null) {
                // Serialized with removeRegistrarListener, which locks the same object.
                synchronized (registrarLock) {
                    //Get the registered callback handler
                    DeviceCallback deviceCallback = ((WPCallback) server.findProcessor(CallbackProcessor.class)).getRegisteredCallback();
                    //Add registrar listener
                    rClient.addRegistrarListener(deviceCallback);

                    Log.i(LOG_TAG, "initRegistrarListener - searchAll");
                    List<String> explorerList = rClient.getAvailableExplorers();
                    if (explorerList != null) {
                        // The "tcomm" explorer is left out of the search; a null list becomes an
                        // empty one.
                        explorerList.remove("tcomm");
                    } else {
                        explorerList = new ArrayList<String>();
                    }
                    rClient.searchAll(null, explorerList, false);

                    //Get the filtered devices list from the WhisperPlay API
                    List<Device> devices = getFilteredDevices(rClient, filter);
                    if (devices != null) {
                        for (Device device : devices) {
                            // A throwing client callback is logged and the loop moves on to the
                            // next device.
                            try {
                                listener.playerDiscovered(new Player(device));
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "Exception in client discovery callback", e);
                            }
                        }
                    }
                    Log.i(LOG_TAG, "Number of initial devices supporting:" +
                            ((devices != null) ? devices.size() : 0));
                }
            } else {
                Log.e(LOG_TAG, "initRegistrar - CallbackHandler was null");
            }
        } catch (TException TEx) {
            Log.e(LOG_TAG, "TException connecting to registrar", TEx);
        } finally {
            if (registrarConnection != null) {
                registrarConnection.close();
            }
        }
    }

    private static final Object registrarLock = new Object();

    /**
     * Remove the registrar listener
     */
    private static void removeRegistrarListener() {
        // Every exception is logged and swallowed so shutdown continues with unbinding.
        try {
            Log.i(LOG_TAG, "removeRegistrarListener - Enter");
            Connection<Registrar.Iface, Registrar.Client> registrarConnection = WhisperLinkUtil.getRegistrarConnection();
            try {
                Registrar.Iface rClient = registrarConnection.connect();

                if (server != null) {
                    synchronized (registrarLock) {
                        //Remove the registrar listener
                        DeviceCallback cb = ((WPCallback) server
                                .findProcessor(CallbackProcessor.class)).getRegisteredCallback();
                        rClient.deregisterCallback(cb);
                        Log.i(LOG_TAG, "removeRegistrarListener - Exit");
                    }
                }
            } finally {
                registrarConnection.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception msg= ", e);
        }
    }

    /**
     * Shutdown the WhisperPlay server
     */
    private final static void shutdownServer() {
        // The registrar listener is removed before the server stops.
        removeRegistrarListener();
        server.stop();

    }

    /**
     * Shutdown the adapter after clearing the server configuration
     */
    private static void shutdownAdapter() {
        Log.i(LOG_TAG, "shutdownAdapter - Init");
        if (server != null) {
            Log.i(LOG_TAG, "shutdownAdapter - Enter");
            shutdownServer();
            server.stop();
            // Cleared so a second shutdown skips this block and getHandler returns null.
            server = null;
            Log.i(LOG_TAG, "shutdownAdapter - Exit");
        }
    }

    /**
     * Get list of devices that match the filter passed in and have a local route
     *
     * @return - list of devices that pass the filter
     */
    private final static List<Device> getFilteredDevices(Registrar.Iface registrar,
                                                         DescriptionFilter filter) {
        // Devices without a local route are left out.
        List<Device> all;
        try {
            all = registrar.getKnownDevices(filter);
        } catch (TException e) {
            Log.e(LOG_TAG, "TException getting known devices", e);
            return null;
        }
        List<Device> filtered = new ArrayList<Device>();
        for (Device device : all) {
            if (!hasNoLocalRoute(device)) {
                filtered.add(device);
            }
        }
        return filtered;
    }

    /**
     * True when routes are unset, empty, or only "cloud"; e.g. {cloud} gives true and {cloud,
     * inet} gives false.
     */
    private final static boolean hasNoLocalRoute(Device device) {
        if (device.isSetRoutes()) {
            Map<?, ?> routes = device.getRoutes();
            Log.d(LOG_TAG, "device=" + device.getUuid() + " routes=" + routes.keySet().toString());
            if (routes.size() > 0) {
                return (routes.containsKey("cloud") && (routes.size() == 1));
            }
        }
        return true;
    }
}
