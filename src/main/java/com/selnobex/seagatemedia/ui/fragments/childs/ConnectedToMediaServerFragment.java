/*
 * Builds the actions for the media-server state and runs first-session onboarding.
 * onTemplateChanged reads the Wi-Fi name, the active device and an optional mobile speed from the
 * Bundle. It always adds a browse action, and it adds a scan action either when scanning is
 * available, or on a mobile network when mobile scan is enabled or requested. After the actions
 * are set, showOnboardingViews either launches GettingStartedActivity and marks both onboarding
 * steps completed, or queues the browse showcase. Between onStart and onStop the fragment is
 * subscribed to the EventBus, and each non-null TransferRegistry event queues the showcase again.
 */
package com.selnobex.seagatemedia.ui.fragments.childs;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.transfer.TransferRegistry;
import com.selnobex.seagatemedia.ui.ShowcaseType;
import com.selnobex.seagatemedia.ui.activities.GettingStartedActivity;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.enums.ConnectionAction;
import com.selnobex.seagatemedia.uicommon.NetworkSpeeds;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.ServiceLocator;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Fragment with available user actions while connected to a media server.
 */
public class ConnectedToMediaServerFragment extends ConnectivityActionsFragment {
    private static final String TAG = "ConnectedToMediaServerFragment";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the onboarding check after a configuration change. A pass that launched
        // onboarding has already marked both steps completed, so a later pass goes to the showcase
        // instead.
        showOnboardingViews();
    }

    @Override
    protected void onTemplateChanged(Bundle connectionData) {
        super.onTemplateChanged(connectionData);

        String wifiSSID = connectionData.getString(getString(R.string.param_template_wifi_name));

        Device2 activeDevice = null;
        Serializable s = connectionData.getSerializable(getResources().getString(R.string.param_template_active_device));
        if (s instanceof Device2) {
            activeDevice = (Device2) s;
        }

        // The default of -1 means the key is absent and no mobile speed is known. Any other value
        // is used as an ordinal of NetworkSpeeds.NetworkSpeed.
        int networkSpeed = connectionData.getInt(getResources().getString(R.string.param_template_mobile_network_speed), -1);

        String mobileNetworkLabel = "";
        if (networkSpeed != -1) {
            // For example, a stored 0 selects values()[0] and its generation label. A value below
            // -1, or at or beyond the enum size, throws ArrayIndexOutOfBoundsException, so the
            // value written must be an ordinal.
            mobileNetworkLabel = MediaUtils2.getNetworkGenerationLabel(NetworkSpeeds.NetworkSpeed.values()[networkSpeed]);

        }

        List<ActionEntry> items = new ArrayList<>();

        // An empty string keeps the browse label from showing the text null when there is no
        // active device.
        String activeDeviceTxt = activeDevice != null ? activeDevice.getName() : "";

        items.add(new ActionEntry(ConnectionAction.BROWSE_VIDEOS,
                R.drawable.ic_conn_local_content,
                String.format(getString(R.string.conn_actions_browse_content), activeDeviceTxt)));

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        // The scan entry is added in one of two cases: when the network state manager reports that
        // scanning is available, or otherwise on a Mobile network when mobile scan is enabled or
        // requested. Both branches add the same entry, so at most one scan action appears.
        if (businessManager.networkStateManager.isScanAvailable()) {
            // The label uses the Wi-Fi name when there is one and otherwise the mobile generation
            // label. That label is empty when no speed was supplied.
            items.add(new ActionEntry(ConnectionAction.SCAN_FOR_DEVICES,
                    R.drawable.ic_conn_scanning_wifi, String.format(getString(R.string.conn_actions_scan_for_devices),
                    wifiSSID != null ? wifiSSID : mobileNetworkLabel)));
        } else if (businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile) {
            if (businessManager.sourceHelper.isMobileScanEnabled()
                    || businessManager.sourceHelper.isMobileScanRequested()) {
                items.add(new ActionEntry(ConnectionAction.SCAN_FOR_DEVICES,
                        R.drawable.ic_conn_scanning_wifi, String.format(getString(R.string.conn_actions_scan_for_devices),
                        wifiSSID != null ? wifiSSID : mobileNetworkLabel)));
            }
        }

        setActions(items);
        showOnboardingViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits onEvent delivery to the time
        // the fragment is started. Unregistering happens before super.onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * This EventBus version finds the handler by the method name onEvent and its parameter type.
     * Renaming the method or changing the parameter type stops delivery without any error.
     */
    public void onEvent(TransferRegistry transferRegistry) {
        if (transferRegistry != null) {
            setItemToBeShowcased();
        }
    }

    private void setItemToBeShowcased() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The 600 ms delay can outlast the fragment's attachment, so the run stops if the
                // showcase helper or the activity is already gone.
                if (gsShowcase == null || getActivity() == null) {
                    return;
                }
                gsShowcase.show(getActivity(), ShowcaseType.BROWSE_CONTENT,
                        getViewByActionItemType(ConnectionAction.BROWSE_VIDEOS));
            }
        }, 600);
    }

    private void showOnboardingViews() {
        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        boolean onboardingFirstSessionShown = businessManager.sourceHelper.isOnboardingFirstSession();

        // Onboarding starts only in the first session, and only when neither the file-browser step
        // nor the private-folder step is completed. Both steps are then marked completed together,
        // so any later pass that reads the same preferences goes to the showcase instead.
        if (onboardingFirstSessionShown
                && !ServiceLocator.get(AppPreferences.class).isOnboardingFileBrowserCompleted()
                && !ServiceLocator.get(AppPreferences.class).isOnboardingPrivateFolderCompleted()) {
            ServiceLocator.get(AppPreferences.class).markOnboardingFileBrowserCompleted();

            ServiceLocator.get(AppPreferences.class).markOnboardingPrivateFolderCompleted();

            // Posting defers startActivity until the current callback has returned; by then this
            // screen may have been replaced, so the activity it was shown in starts the onboarding.
            final android.app.Activity activity = getActivity();
            new Handler().post(new Runnable() {
                public void run() {
                    AppLogger.getInstance()
                            .logWithTag(
                                    TAG,
                                    Level.FINE,
                                    "Show Onboarding screens for Filebrowser and Shared private folder");
                    Intent intent = new Intent(activity,
                            GettingStartedActivity.class);
                    // The extras are keyed by plain string literals, so these keys must match the
                    // names that GettingStartedActivity reads.
                    intent.putExtra(
                            "extra_transparent",
                            false);
                    intent.putExtra(
                            "extra_type",
                            NotificationType.ONBOARDING_FILE_BROWSER_AND_SHARED_PRIVATE_FOLDER);

                    activity.startActivity(intent);
                }
            });
        } else {
            // When onboarding is not launched, the browse showcase is queued instead, so one pass
            // through this method does not do both.
            setItemToBeShowcased();
        }
    }
}
