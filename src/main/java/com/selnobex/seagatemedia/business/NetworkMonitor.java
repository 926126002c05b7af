/*
 * Turns Android network, connectivity and power broadcasts into app actions: internet availability
 * checks, connectivity state machine events, LAN and WAN discovery threads, and UI refreshes. The
 * constructor registers three receivers on the app context, makes this instance the static
 * listener of NetworkBroadcastReceiver, and registers it in ServiceLocator; the unregister methods
 * remove those receivers again. updateNetworkDetails, also reached through setNetworkType, caches
 * the SSID, BSSID, MAC address, gateway IP and mobile extra info, and most getters simply return
 * these cached values. The getters return null until updateNetworkDetails has run, and a Wi-Fi or
 * mobile disconnect clears ssid unless the state machine is in UNSTABLE_AP.
 */
package com.selnobex.seagatemedia.business;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.selnobex.autoupload.receivers.PowerReceiver;
import com.selnobex.autoupload.receivers.ServiceForwardReceiver;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityState;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.network.NetworkBroadcastReceiver;
import com.selnobex.seagatemedia.network.NetworkEvent;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.network.jni.LanJniDiscovery;
import com.selnobex.seagatemedia.network.jni.ResponsibleRoofThread;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.uicommon.NetworkSpeeds.NetworkSpeed;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.player.PlayerManager;

import java.util.Locale;
import java.util.logging.Level;

public class NetworkMonitor implements NetworkBroadcastReceiver.NetworkChangeListener {

    private static final String LOG_TAG = "d";
    private BusinessManager appController;
    /**
     * Set by updateNetworkDetails on Wi-Fi, and set back to null on a disconnect outside
     * UNSTABLE_AP. Eight getters return this same field.
     */
    private String ssid;
    private String bssid;
    private NetworkType currentNetworkType = NetworkType.None;
    /**
     * Only stored and returned here. setStatusListener and setNetworkSpeed write it, and
     * getStatusListener and getMobileNetworkSpeed read it.
     */
    private NetworkSpeed statusListener;
    /**
     * Filled from the active NetworkInfo on the mobile path. It serves as the network key on
     * mobile in getCurrentNetworkId.
     */
    private String extraInfo;
    private NetworkBroadcastReceiver networkReceiver;

    /**
     * Holds at most one listener; setting another one replaces it. It receives every event,
     * including types this class ignores.
     */
    private NetworkBroadcastReceiver.NetworkChangeListener externalListener;
    /**
     * The receiver instances are kept so the unregister methods can pass the same objects back to
     * the context.
     */
    private ServiceForwardReceiver connectivityReceiver;
    private PowerReceiver powerReceiver;
    /**
     * Dotted IPv4 text built by formatIpAddress from the DHCP gateway value.
     */
    private String gatewayIp;
    /**
     * Read again from preferences on every network event. When true, it stops the content
     * refreshes, including the one inside onNetworkConnected.
     */
    private boolean localFolderPlay;
    private String macAddress;

    public NetworkMonitor(BusinessManager appController) {
        this.appController = appController;
        // All three registrations use appController.getContext(), so appController must already
        // have a context when the monitor is built.
        registerNetworkReceiver();
        registerConnectivityReceiver();
        registerPowerReceiver();
        // This is a static setter, so the monitor constructed most recently is the one that gets
        // the callbacks.
        NetworkBroadcastReceiver.setNetworkChangeListener(this);
        // SMApplication.onTerminate looks the monitor up to unregister its receivers.
        ServiceLocator.register(NetworkMonitor.class, this);
    }

    @Override
    public void onNetworkChangeListener(NetworkType networkType, NetworkEvent networkEvent,
        Bundle data) {
        AppLogger.getInstance().logTagged(LOG_TAG, Level.WARNING, "NetworkType: " + networkType);
        AppLogger.getInstance().logTagged(LOG_TAG, Level.WARNING, "NetworkEvent: " + networkEvent);

        // Read before the dispatch so onNetworkConnected sees the value for this event, not the
        // previous one.
        localFolderPlay = ServiceLocator.get(PreferenceStore.class)
            .getBooleanWithDefault("local_folder_play", false);

        // The external listener runs first, before any state below changes, so on a disconnect it
        // still sees the old ssid.
        if (externalListener != null) {
            externalListener.onNetworkChangeListener(networkType, networkEvent, data);
        }

        // Only WiFi and Mobile change state here; any other type is just logged and forwarded.
        switch (networkType) {
            case WiFi:
                switch (networkEvent) {
                    case Connected:
                        // onNetworkConnected resets the internet check and starts a new one before
                        // the state machine gets its event. With localFolderPlay false,
                        // refreshContent runs both inside that call and at the check below.
                        onNetworkConnected();
                        refreshNetworkState();
                        restartLanDiscovery();
                        stopWanDiscovery();
                        appController.connectivityStateMachine
                            .handleEvent(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE);
                        if (!localFolderPlay) {
                            ServiceLocator.get(BusinessManager.class)
                                .uiStateController.refreshContent();
                        }
                        break;
                    case Disconnected:
                        // Availability is set to UNDETERMINED first, so anything reading it before
                        // the new check at the end of this branch does not see a stale value.
                        appController.networkStateManager
                            .setInternetAvailability(InternetAvailability.UNDETERMINED);
                        refreshNetworkState();
                        // In UNSTABLE_AP the cached ssid is kept and no event is sent, so the
                        // state machine stays where it is.
                        if (appController.connectivityStateMachine
                            .getState() != ConnectivityState.UNSTABLE_AP) {
                            ssid = null;
                            appController.connectivityStateMachine
                                .handleEvent(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE);
                        }
                        if (!localFolderPlay) {
                            ServiceLocator.get(BusinessManager.class)
                                .uiStateController.refreshContent();
                        }
                        appController.networkStateManager.checkInternetAvailability();
                        restartLanDiscovery();
                        stopWanDiscovery();
                        break;
                    default:
                        break;
                }
                break;
            case Mobile:
                switch (networkEvent) {
                    // Unlike Wi-Fi, a mobile connect does not restart LAN discovery; it only stops
                    // WAN discovery.
                    case Connected:
                        onNetworkConnected();
                        refreshNetworkState();
                        stopWanDiscovery();
                        appController.connectivityStateMachine
                            .handleEvent(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE);

                        break;
                    case Disconnected:
                        appController.networkStateManager
                            .setInternetAvailability(InternetAvailability.UNDETERMINED);
                        refreshNetworkState();
                        if (appController.connectivityStateMachine
                            .getState() != ConnectivityState.UNSTABLE_AP) {
                            ssid = null;
                            appController.connectivityStateMachine
                                .handleEvent(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE);
                        }
                        appController.networkStateManager.checkInternetAvailability();
                        if (!localFolderPlay) {
                            ServiceLocator.get(BusinessManager.class)
                                .uiStateController.refreshContent();
                        }
                        stopWanDiscovery();
                        // The connection-lost message is shown only on a mobile disconnect, and
                        // only while the player is paused.
                        if (PlayerManager.isPaused()) {
                            PlayerManager.showConnectionLostMessage();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void restartLanDiscovery() {
        // Each call starts a new thread, so the discovery call does not run on the broadcast path.
        // Two quick events can start two threads that run at the same time.
        new ResponsibleRoofThread() {
            @Override
            public void safeRun() {
                LanJniDiscovery.getInstance().restartNetworkDiscovery();
            }
        }.start();
    }

    private void stopWanDiscovery() {
        new ResponsibleRoofThread() {
            @Override
            public void safeRun() {
                WanJniDiscovery.getInstance().stop();
            }
        }.start();
    }

    /**
     * Called when a network is connected.
     */
    private void onNetworkConnected() {
        // The reset comes before the check, so the new check starts from a cleared state rather
        // than an earlier result.
        appController.networkStateManager.resetInternetCheck();
        appController.networkStateManager.checkInternetAvailability();
        appController.listController.refresh();
        if (!localFolderPlay) {
            ServiceLocator.get(BusinessManager.class)
                .uiStateController.refreshContent();
        }
        ServiceLocator.get(BusinessManager.class).uiStateController.onConnectionEstablished();
    }

    /**
     * Notifies the controller that the network state changed.
     */
    private void refreshNetworkState() {
        ServiceLocator.get(BusinessManager.class)
            .uiStateController.onNetworkStateChanged();
    }

    /**
     * Refreshes the stored details of the given network.
     */
    public void updateNetworkDetails(NetworkType networkType) {
        // The field is written even when networkType is null; in that case the switch is skipped
        // and the cached details stay as they were.
        this.currentNetworkType = networkType;
        if (currentNetworkType != null) {
            switch (networkType) {
                case WiFi:
                    WifiManager wifiManager =
                        (WifiManager) appController.getContext().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            ssid =
                                WifiUtil.removeQuotationsInCurrentSSIDForJellyBean(wifiInfo.getSSID());
                            // When the raw SSID is a substring of the unknown-SSID resource
                            // string, the extra info of the active network is used instead, if
                            // there is any. Otherwise the stripped SSID stays.
                            if (appController.getString(R.string.unknown_ssid_response)
                                .contains(wifiInfo.getSSID())) {
                                ConnectivityManager connManager =
                                    (ConnectivityManager) appController.getContext()
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo mWifi =
                                    connManager.getActiveNetworkInfo();
                                if (mWifi != null && mWifi.getExtraInfo() != null) {
                                    ssid = WifiUtil
                                        .removeQuotationsInCurrentSSIDForJellyBean(mWifi.getExtraInfo());
                                }
                            }
                            bssid = wifiInfo.getBSSID();
                            macAddress = wifiInfo.getMacAddress();
                            if (wifiManager.getDhcpInfo() != null) {
                                // DhcpInfo.gateway is an int with the first octet in its lowest
                                // byte, which formatIpAddress turns into text.
                                gatewayIp = formatIpAddress(wifiManager.getDhcpInfo().gateway);
                            }
                            NetworkBroadcastReceiver.setDetailsObtainedIndirectly(ssid, bssid);
                            // With 3 levels, calculateSignalLevel maps the RSSI to 0, 1 or 2.
                            AnalyticsTracker.sendWifiSignalQuality(WifiManager
                                .calculateSignalLevel(wifiInfo.getRssi(), 3));
                        }
                        break;
                    }
                    // Without a WifiManager the details are read like on a mobile network
                case Mobile:
                    ConnectivityManager connectivityManager =
                        (ConnectivityManager) appController.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo cellularNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (cellularNetworkInfo != null) {
                        extraInfo = cellularNetworkInfo.getExtraInfo();
                    }
                    break;
                case None:
                    // A None network only resets availability; the cached ssid, bssid and gateway
                    // keep their last values.
                    appController.networkStateManager.setInternetAvailability(InternetAvailability.UNDETERMINED);
                    break;
                default:
                    break;
            }
        }
    }

    private String formatIpAddress(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d",
            (ip & 0xff),
            (ip >> 8 & 0xff),
            (ip >> 16 & 0xff),
            (ip >> 24 & 0xff));
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getGateway() {
        return gatewayIp;
    }

    public NetworkType getNetworkType() {
        return currentNetworkType;
    }

    public NetworkSpeed getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(NetworkSpeed statusListener) {
        this.statusListener = statusListener;
    }

    public void setExternalListener(NetworkBroadcastReceiver.NetworkChangeListener externalListener) {
        this.externalListener = externalListener;
    }

    /**
     * @return True if the internet is available.
     */
    public boolean isInternetAvailable() {
        // Only INTERNET_AVAILABLE counts; UNDETERMINED and every other value return false.
        return appController.networkStateManager
            .getInternetAvailability() == InternetAvailability.INTERNET_AVAILABLE;
    }

    private void registerNetworkReceiver() {
        AppLogger.getInstance().logTagged(LOG_TAG, Level.FINE, "register NetworkBroadcastReceiver");
        networkReceiver = new NetworkBroadcastReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appController.getContext().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Passes the same instance that registerNetworkReceiver stored.
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver == null) {
            return;
        }
        AppLogger.getInstance().logTagged(LOG_TAG, Level.FINE, "unregister NetworkBroadcastReceiver");
        appController.getContext().unregisterReceiver(networkReceiver);
    }

    private void registerConnectivityReceiver() {
        AppLogger.getInstance().logTagged(LOG_TAG, Level.FINE, "register ConnectivityReceiver");
        connectivityReceiver = new ServiceForwardReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        // Listens to both the Wi-Fi network state action and the general connectivity action, and
        // hands the broadcasts to ServiceForwardReceiver.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appController.getContext().registerReceiver(connectivityReceiver, intentFilter);
    }

    public void unregisterConnectivityReceiver() {
        if (connectivityReceiver == null) {
            return;
        }
        AppLogger.getInstance().logTagged(LOG_TAG, Level.FINE, "unregister ConnectivityReceiver");
        appController.getContext().unregisterReceiver(connectivityReceiver);
    }

    private void registerPowerReceiver() {
        AppLogger.getInstance().logTagged(LOG_TAG, Level.FINE, "register PowerReceiver");
        powerReceiver = new PowerReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        // Charger plug and unplug plus the battery low and okay broadcasts go to PowerReceiver.
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        appController.getContext().registerReceiver(powerReceiver, intentFilter);
    }

    public void unregisterPowerReceiver() {
        if (powerReceiver == null) {
            return;
        }
        AppLogger.getInstance().logTagged(LOG_TAG, Level.FINE, "unregister PowerReceiver");
        appController.getContext().unregisterReceiver(powerReceiver);
    }

    /**
     * Despite the name, this replaces the single external listener rather than adding to a
     * collection.
     */
    public void addNetworkChangeListener(NetworkBroadcastReceiver.NetworkChangeListener listener) {
        setExternalListener(listener);
    }

    public void setNetworkType(NetworkType networkType) {
        updateNetworkDetails(networkType);
    }

    public NetworkSpeed getMobileNetworkSpeed() {
        return statusListener;
    }

    public void setNetworkSpeed(NetworkSpeed speed) {
        setStatusListener(speed);
    }

    /** The gateway of the Wi-Fi: the drive itself when the phone is on the drive's own network. */
    public String getHost() {
        return gatewayIp;
    }

    /** The Wi-Fi's name, under which the last connected drive is saved (ConnectingState). */
    public String getRouterAddress() {
        return ssid;
    }

    /**
     * getCurrentSsid, getWifiSsid, getWifiName, getDeviceName, getRouterAddress and getSsid all
     * return the same cached ssid field.
     */
    public String getCurrentSsid() {
        return ssid;
    }

    public String getWifiSsid() {
        return ssid;
    }

    public String getWifiName() {
        return ssid;
    }

    /** The drive's own Wi-Fi carries its name. */
    public String getDeviceName() {
        return ssid;
    }

    /** The drive's name: its own Wi-Fi's name, as the drive reported it (ServerConfigTask). */
    public String getSatelliteName() {
        // Comes from appState, not the cached field, so it can differ from getSsid.
        return appController.appState.getWifiSsid();
    }

    /** Key of the current network: the SSID on Wi-Fi, the carrier's extra info on mobile. */
    public String getCurrentNetworkId() {
        // On Mobile this returns extraInfo. On WiFi, None or null it returns ssid, which is null
        // after a disconnect outside UNSTABLE_AP.
        return currentNetworkType == NetworkType.Mobile ? extraInfo : ssid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isCloudAvailable() {
        // Gives exactly the same result as isInternetAvailable.
        return isInternetAvailable();
    }
}
