/*
 * Keeps a cast route button's visibility in step with device discovery. Each discovery callback
 * shown reruns the same check: device added, updated or removed, or discovery failed. Whether the
 * icon may show is decided by CastLaunchManager, not by the device in the event. The button is
 * attached later through setCastButton, and events that arrive before then change nothing.
 */
package com.selnobex.seagatemedia.uicommon.cast.listeners;

import android.view.View;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteButton;

/*
 * Responds to DiscoveryManager events.
 * CastManagerListener listens for when the DiscoveryManager updates
 * to inform the CastRouteButton when to show/hide itself.
 */
public final class CastManagerListener implements DiscoveryManagerListener {

    /**
     * Null until setCastButton is called; refreshVisibility does nothing while it is null.
     */
    private CastRouteButton mCastButton;

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        refreshVisibility();
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        refreshVisibility();
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        refreshVisibility();
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        refreshVisibility();
    }

    //region Accessors
    //===================================================================

    public void setCastButton(CastRouteButton button) {
        mCastButton = button;
    }

    //===================================================================
    //endregion

    private void refreshVisibility() {
        if (mCastButton != null) {
            // Enabled state and visibility are always set together, so a hidden button is also a
            // disabled one.
            if (!CastLaunchManager.canShowCastIcon()) {
                mCastButton.setEnabled(false);
                mCastButton.setVisibility(View.GONE);
            } else {
                mCastButton.setEnabled(true);
                mCastButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
