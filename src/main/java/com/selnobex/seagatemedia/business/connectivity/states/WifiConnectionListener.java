/*
 * Detects what kind of network was just joined and publishes the result to the shared network
 * state before the connectivity state machine moves on. Entering the state starts an asynchronous
 * capability scan against the current host, with this object as listener. The scan reports back
 * through onCapabilityObtained. There, a network without SMS capability counts as a router and any
 * other as a storage device. A storage device is recorded as a UPnPDevice. Then the connection
 * flags are stored, and the current machine state picks the event to fire.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityState;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkCapability;
import com.selnobex.seagatemedia.network.NetworkCapabilityScanner;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * State that determines the capabilities of the connected network. When connected
 * directly to a storage device, the device is stored with its name (falling back to
 * the Wi-Fi SSID); then the matching connectivity event is fired.
 */
public class WifiConnectionListener extends StateHandler<BusinessManager>
        implements NetworkCapabilityScanner.NetworkCapabilityListener {
    @Override
    public void onStateChanged(BusinessManager newState) {
        newState.networkStateManager.reset();
        newState.networkStateManager.setDetecting(true);
        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        final AppPreferences pref = ServiceLocator.get(AppPreferences.class);
        // Mobile transfer permission is revoked both in the stored preferences and in the
        // notification center each time this state is entered.
        pref.setMobileTransfersPermissionState(false);
        businessManager.notificationCenter.setMobileTransfersAllowed(false);
        newState.uiStateController.onNetworkDetected();
        String url = "http://" + newState.networkMonitor.getHost();
        NetworkCapabilityScanner.getInstance().determineNetworkCapabilities(this, url);
    }

    @Override
    public void onCapabilityObtained(NetworkCapability capability) {
        boolean router = !capability.isSms();
        boolean internet = capability.isInternetAvailable();
        AppLogger.getInstance().logMessage(Level.INFO, "---------Info: We are connected to a " + (router ? "Router" : "Storage Hub"));
        AppLogger.getInstance().logMessage(Level.INFO, "---------Info: Internet presence is: " + internet);
        UPnPDevice device = null;

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);

        if (!router) {
            String deviceName = businessManager.networkMonitor.getDeviceName();
            // The name falls back from the monitored device name to the Wi-Fi SSID to the
            // localized unknown-device string. Each step is used only when the one before is null
            // or empty.
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = getWifiSsid();
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = businessManager.getString(R.string.manual_ip_unknown_device_name);
                }
            }
            String host = !TextUtils.isEmpty(businessManager.networkMonitor.getHost()) ? businessManager.networkMonitor.getHost() : "";
            device = new UPnPDevice(deviceName, "http://" + host, false, false);
            // When the device URL equals the product name, the device id becomes the SSID, or the
            // product name if no SSID is available.
            if (!TextUtils.isEmpty(device.getUrl()) && device.getUrl().equals(MediaUtils2.productName)){
                String ssid = getWifiSsid();
                device.setId(TextUtils.isEmpty(ssid) ? MediaUtils2.productName: ssid);
            }
        }
        // All network state is written before any event fires, so handlers of that event read the
        // new values. The router and storage flags are always set opposite to each other.
        businessManager.networkStateManager.setInternetAvailability(capability.getInternetAvailability());
        if (null != device) {
            businessManager.networkStateManager.setDevice(device);
        }
        businessManager.networkStateManager.setConnectedToRouter(router);
        businessManager.networkStateManager.setConnectedToStorageDevice(!router);
        // A router while NOT_CONNECTED_TO_A_SERVER fires POTENTIAL_CONNECTIVITY_CHANGE, as does a
        // storage device while AVAILABLE_DEVICES_OBTAINED. Every other case fires
        // WIFI_READY_FOR_ACCESS.
        if (router) {
            if (businessManager.connectivityStateMachine.getCurrentState() == ConnectivityState.NOT_CONNECTED_TO_A_SERVER) {
                businessManager.connectivityStateMachine.fireEvent(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE);
            } else {
                businessManager.connectivityStateMachine.fireEvent(ConnectivityEvent.WIFI_READY_FOR_ACCESS);
            }
        } else {
            if (businessManager.connectivityStateMachine.getCurrentState() == ConnectivityState.AVAILABLE_DEVICES_OBTAINED) {
                businessManager.connectivityStateMachine.fireEvent(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE);
            } else {
                businessManager.connectivityStateMachine.fireEvent(ConnectivityEvent.WIFI_READY_FOR_ACCESS);
            }
        }
    }

    private String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) (ServiceLocator
                .get(SMApplication.class)).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns an empty string when the Wi-Fi service or its connection info is null. Otherwise
        // it returns the SSID exactly as the platform reports it, which can include surrounding
        // quotes.
        return wifiManager!= null && wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getSSID() : "";
    }
}
