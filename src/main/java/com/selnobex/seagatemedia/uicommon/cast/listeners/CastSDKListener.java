/*
 * Updates a cast route button as a connected device changes state, and stops discovery when a
 * connection to a FireTV service ends or fails. It is built with the manager whose discovery it
 * may stop. The button and the connected-state drawable are set afterwards. The button must be set
 * before any device event arrives, because those callbacks use it without a null check.
 * Capability, pairing and player-state callbacks are left empty.
 */
package com.selnobex.seagatemedia.uicommon.cast.listeners;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteButton;
import com.selnobex.seagatemedia.uicommon.cast.ConnectSDKManager;

import java.util.List;

public final class CastSDKListener implements ConnectSDKManagerListener {

    private Drawable connectedDrawable;
    private CastRouteButton mCastButton;
    private ConnectSDKManager mConnectSDKManager;

    public CastSDKListener(ConnectSDKManager cast) {
        mConnectSDKManager = cast;
    }

    public void setCastButton(CastRouteButton btn) {
        mCastButton = btn;
    }

    public void setConnectedDrawable(Drawable drawable) {
        connectedDrawable = drawable;
    }

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        // Only the ready callback swaps in the connected indicator; disconnect and failure just
        // redraw the button and may stop discovery.
        mCastButton.invalidate();
        mCastButton.setRemoteIndicatorDrawable(connectedDrawable);
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
        mCastButton.invalidate();
        tryStopFireTVScan(device);
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> capabilities, List<String> previousCapabilities) {

    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        mCastButton.invalidate();
        tryStopFireTVScan(device);
    }

    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

    }

    @Override
    public void playerStateChanged(MediaControl.PlayStateStatus playStateStatus) {

    }

    private synchronized void tryStopFireTVScan(ConnectableDevice device) {
        boolean isFireTVDevice = false;
        // The comparison is case-insensitive against the whole returned string, so "firetv" or
        // "FIRETV" match but any other text does not.
        String deviceName = device.getConnectedServiceNames();
        if(!TextUtils.isEmpty(deviceName) && "FireTV".equalsIgnoreCase(deviceName)) {
            isFireTVDevice = true;
        }

        // A null manager skips the stop.
        if(isFireTVDevice && mConnectSDKManager != null) {
            mConnectSDKManager.stopDiscovery();
        }
    }
}
