/*
 * Decides which connectivity event to post from the current network type, probing the last
 * connected device first where one is stored. apply picks the branch, loadServerDevice looks up
 * the stored device, and checkReachable builds a status request for that device's kind and posts
 * the success event from its async callbacks. The event is posted whether or not the device
 * answers. From a callback it is posted only while the machine is still in READY_FOR_CONNECTION,
 * so a reply that arrives after the machine has moved on is dropped. A device that answers
 * successfully is marked reachable before the event goes out.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityState;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest2;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest4;
import com.selnobex.seagatemedia.data.response.InfoStatusResponse2;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * Determines the kind of connection and checks whether the last connected device is still reachable.
 */
public class DetermineConnectionState extends StateHandler<BusinessManager> {

    private static final String TAG = "h";

    /**
     * Kept so the async callbacks in checkReachable can reach the state machine after apply has
     * returned; each call to apply overwrites it.
     */
    private BusinessManager context;
    
    @Override
    public void apply(BusinessManager context) {
        this.context = context;

        // WiFi with no direct devices yet goes straight to direct-connection handling; WiFi that
        // already has direct devices falls through to the router branch below.
        if (context.networkMonitor.getNetworkType() == NetworkType.WiFi && !context.networkStateManager.hasDirectDevices()) {

            context.connectivityStateMachine.postEvent(ConnectivityEvent.FOUND_DIRECT_CONNECTION);

        } else if (context.networkMonitor.getNetworkType() == NetworkType.Mobile) {

            // With neither a local nor a remote source available there is nothing to probe, so the
            // mobile event is posted at once.
            if (!(context.sourceHelper.isLocalAvailable() || context.sourceHelper.isRemoteAvailable())) {
                context.connectivityStateMachine.postEvent(ConnectivityEvent.FOUND_MOBILE_CONNECTION);
            } else {

                // On mobile the stored device is looked up with a null key, while the WiFi branch
                // uses the router address as the key.
                loadServerDevice(null, ConnectivityEvent.FOUND_MOBILE_CONNECTION);

            }

        } else if (context.networkMonitor.getNetworkType() == NetworkType.WiFi) {

            String routerAddress = context.networkMonitor.getRouterAddress();
            loadServerDevice(routerAddress, ConnectivityEvent.FOUND_ROUTER_CONNECTION);

        } else {
            // Any other network type, including None, ends as not connected.
            context.connectivityStateMachine.postEvent(ConnectivityEvent.DETERMINED_NOT_CONNECTED);
        }
    }

    /**
     * Loads the last connected device stored under the given key; when none is stored, the success
     * event is posted directly without a probe.
     */
    private void loadServerDevice(String ssid, final ConnectivityEvent successEvent) {

        final AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);

        final Device2 device = appPreferences.loadLastConnectedDevice(ssid);

        if (device != null) {
            checkReachable(device, successEvent);
        } else {
            context.connectivityStateMachine.postEvent(successEvent);
        }
    }

    /**
     * The request depends on the device kind. TappinDevice needs the local source and a URL, and
     * its URL is extended with the session user id and device id, so base B, user U and id D give
     * B + U + "/" + D. CumulusDevice needs the remote source and a URL. Any other device needs
     * only a URL. Local and remote probes pass 5000 as the second argument, other devices pass
     * 2000.
     */
    private void checkReachable(final Device2 device, final ConnectivityEvent event) {
        ApiRequest<InfoStatusResponse2> request = null;
        if (device instanceof TappinDevice) {
            if (context.sourceHelper.isLocalAvailable() && !TextUtils.isEmpty(device.getUrl())) {
                final String url = device.getUrl() + context.sourceHelper.getSession().getUserId() + "/" + ((TappinDevice) device).getId();
                if (!TextUtils.isEmpty(url)) {
                    request = new ServiceStatusRequest4(url, 5000);
                }
            }
        } else if (device instanceof CumulusDevice) {
            if (context.sourceHelper.isRemoteAvailable() && !TextUtils.isEmpty(device.getUrl())) {
                request = new ServiceStatusRequest2(device.getUrl(), 5000);
            }
        } else if (!TextUtils.isEmpty(device.getUrl())) {
            request = new ServiceStatusRequest2(device.getUrl(), 2000);
        }
        // No request could be built for this device, so the event is posted without checking
        // reachability.
        if (request == null) {
            context.connectivityStateMachine.postEvent(event);
        } else {
            request.addListener(new ResponseListener2() {
                @Override public void onResponseReceived(int requestCode, Object response) {
                    handleResponse(requestCode, (ApiResponse) response);
                }

                @Override public void timeout(int requestCode, Object response) {
                    handleTimeout(requestCode, (ApiResponse) response);
                }

                @Override public void error(int requestCode, Object response) {
                    handleError(requestCode, (ApiResponse) response);
                }

                // Only a successful response marks the device reachable; either way, the event is
                // posted while the machine is still in READY_FOR_CONNECTION.
                public void handleResponse(int requestCode, ApiResponse response) {
                    final boolean online = response.isSuccess();
                    if (context.connectivityStateMachine.getCurrentState() == ConnectivityState.READY_FOR_CONNECTION) {
                        if (online) {
                            AppLogger.getInstance().logWithTag(TAG, Level.INFO, "Last device  reachable");
                            context.networkStateManager.markReachable(device);
                        } else {
                            AppLogger.getInstance().logWithTag(TAG, Level.INFO, "Last device  NOT reachable");
                        }
                        context.connectivityStateMachine.postEvent(event);
                    }
                }

                // A timeout and an error are handled alike: each is logged as unreachable and the
                // event is posted under the same state check, without marking the device.
                public void handleTimeout(int requestCode, ApiResponse response) {
                    AppLogger.getInstance().logWithTag(TAG, Level.INFO, "Last device  NOT reachable");
                    if (context.connectivityStateMachine.getCurrentState() == ConnectivityState.READY_FOR_CONNECTION) {
                        context.connectivityStateMachine.postEvent(event);
                    }
                }

                public void handleError(int requestCode, ApiResponse response) {
                    AppLogger.getInstance().logWithTag(TAG, Level.INFO, "Last device  NOT reachable");
                    if (context.connectivityStateMachine.getCurrentState() == ConnectivityState.READY_FOR_CONNECTION) {
                        context.connectivityStateMachine.postEvent(event);
                    }
                }
            });
            // Runs asynchronously, so apply returns before any callback fires.
            request.executeTaskAsync();
        }
    }

}
