/*
 * Shows and edits the drive's power-saving settings: an eco-mode switch, DLNA and Samba switches
 * shown only while eco mode is on, concurrent-mode and download-and-play status rows, an
 * energy-conservation summary and a battery bar. onViewCreated hides the services layout behind a
 * progress view and asks the network controller for the eco-mode status. The answers arrive as
 * bundles in onTemplateChanged, which calls updateUI to copy the app state into the views. A
 * switch toggle sends a set request and shows the progress view again until the next status
 * bundle. The updatingUI flag marks the programmatic setChecked calls so that they are not sent
 * back to the drive as user changes.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.types.ChargingState;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.ui.activities.HelpActivity;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;
import com.selnobex.seagatemedia.ui.views.CustomBatteryBarLayout;
import com.selnobex.seagatemedia.ui.views.EnergyConservationLayout;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class SettingsPowerFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Fetched once in onCreate; every request and state read on this screen goes through it.
     */
    private BusinessManager businessLogic;
    private LinearLayout mBatteryHolder;
    private CustomBatteryBarLayout mBatteryBar;
    /**
     * Kept from onCreateView so that onViewCreated can inflate the battery bar with it.
     */
    LayoutInflater mInflater;
    private EnergyConservationLayout energyConservation;
    private RelativeLayout dlnaModeHolder;
    private RelativeLayout sambaModeHolder;
    private RelativeLayout concurrentModeHolder;
    private Switch econoModeSwitchButton;
    private Switch dlnaSwitchButton;
    private Switch sambaSwitchButton;
    private TextView dlnaModeLink;
    private TextView sambaModeLink;
    private TextView concurrentModeLink;
    private TextView downloadAndPlayModeLink;
    private LinearLayout servicesLayout;
    private LinearLayout gettingServicesProgress;

    private TextView concurrentModeStateLabel;
    private TextView downloadAndPlayStateLabel;
    private ImageView concurrentModeStateIcon;
    private ImageView downloadAndPlayStateIcon;

    /**
     * Last battery values taken from onTemplateChanged and pushed into mBatteryBar.
     */
    private int batteryChargedPercentage;
    private ChargingState batteryStatus;

    /**
     * True only while updateUI runs. Without it, each setChecked in updateUI would reach
     * onCheckedChanged and send setEcoMode, setDlnaMode or setSambaMode again, starting a new
     * request and a new status round.
     */
    @RuntimeMarker
    private boolean updatingUI;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Getting the manager here, before onViewCreated, matters because onViewCreated sends the
        // first status request through it.
        businessLogic = ServiceLocator.get(BusinessManager.class);

        // set title for screen
        getActivity().setTitle(getString(R.string.power_description_1));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        return inflater.inflate(R.layout.settings_power_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // get views
        mBatteryHolder = view.findViewById(R.id.battery_bar_holder);
        energyConservation = view.findViewById(R.id.eco_energy_conservation);
        dlnaModeHolder = view.findViewById(R.id.dlna_holder);
        sambaModeHolder = view.findViewById(R.id.samba_holder);
        concurrentModeHolder = view.findViewById(R.id.concurent_mode_holder);
        econoModeSwitchButton = view.findViewById(R.id.eco_mode_on_off_button);
        dlnaSwitchButton = view.findViewById(R.id.eco_dlna_on_off_button);
        sambaSwitchButton = view.findViewById(R.id.eco_samba_on_off_button);
        econoModeSwitchButton.setOnCheckedChangeListener(this);
        dlnaSwitchButton.setOnCheckedChangeListener(this);
        sambaSwitchButton.setOnCheckedChangeListener(this);

        dlnaModeLink = view.findViewById(R.id.eco_dlna);
        sambaModeLink = view.findViewById(R.id.eco_samba);
        concurrentModeLink = view.findViewById(R.id.eco_concurrent_mode);
        downloadAndPlayModeLink = view.findViewById(R.id.eco_download_and_play);

        dlnaModeLink.setOnClickListener(this);
        sambaModeLink.setOnClickListener(this);
        concurrentModeLink.setOnClickListener(this);
        downloadAndPlayModeLink.setOnClickListener(this);
        concurrentModeLink.setPaintFlags(concurrentModeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        downloadAndPlayModeLink.setPaintFlags(downloadAndPlayModeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        concurrentModeStateLabel = view.findViewById(R.id.eco_concurrent_mode_on_off_label);
        downloadAndPlayStateLabel = view.findViewById(R.id.eco_download_and_play_on_off_label);
        concurrentModeStateIcon = view.findViewById(R.id.eco_mode_concurrent_icon);
        downloadAndPlayStateIcon = view.findViewById(R.id.eco_mode_download_and_play_icon);

        servicesLayout = view.findViewById(R.id.ecoModeLayout);
        gettingServicesProgress = view.findViewById(R.id.gettingServicesProgress);
        // Keeps the switches hidden behind the progress view until a status bundle leads to
        // updateUI, which calls onStatusLoadEnd.
        onStatusLoadStart();

        businessLogic.wifiNetworkController.requestEcoModeStatus();

        //battery bar
        mBatteryBar = (CustomBatteryBarLayout) mInflater.inflate(R.layout.custom_battery_bar,
                null);
        // Draws an empty bar with no charging state until the first bundle that carries both
        // battery keys.
        mBatteryBar.setValue(0, null);
        mBatteryHolder.addView(mBatteryBar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Drops the toggle while updateUI is writing state, or while any status, eco, DLNA or
        // Samba request is pending; in that case the switch still moves but no request is sent.
        if (!updatingUI && !hasBlockingRequestsInProgress()) {
            switch (buttonView.getId()) {
                case R.id.eco_mode_on_off_button:
                    // Hiding the services layout stops further toggles until the new status
                    // arrives. The controller takes 1 for on and 0 for off.
                    onStatusLoadStart();
                    businessLogic.wifiNetworkController.setEcoMode(isChecked ? 1 : 0);
                    break;
                case R.id.eco_dlna_on_off_button:
                    onStatusLoadStart();
                    businessLogic.wifiNetworkController.setDlnaMode(isChecked ? 1 : 0);
                    break;
                case R.id.eco_samba_on_off_button:
                    onStatusLoadStart();
                    businessLogic.wifiNetworkController.setSambaMode(isChecked ? 1 : 0);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the concurrent-mode and download-and-play links have a case here; each opens a help
        // topic.
        switch (view.getId()) {
            case R.id.eco_concurrent_mode:
                HelpActivity.openHelpActivity(HelpTopic.CONNECT_TO_WIFI, getActivity(), true);
                break;
            case R.id.eco_download_and_play:
                HelpActivity.openHelpActivity(HelpTopic.CONSERVING, getActivity(), true);
                break;
        }
    }

    @Override
    public void onTemplateChanged(Bundle bundle) {
        if (bundle.containsKey(getString(R.string.param_template_connection_status))) {
            int networkIndex = bundle.getInt(getString(R.string.param_template_connection_status));
            // The bundle carries a NetworkStatus ordinal; only AP_CONCURRENT counts as concurrent.
            // For example, the ordinal of AP_CONCURRENT gives true, and any other ordinal gives
            // false.
            updateConcurrentModeStateUI(NetworkStatus.values()[networkIndex] == NetworkStatus.AP_CONCURRENT);
        }

        if (bundle.containsKey("EcoModePowerStatusObtained")) {
            // True means a fresh drive status has arrived, but the switches are refreshed only
            // once no request is still pending. False closes the whole screen by finishing the
            // activity.
            if (bundle.getBoolean("EcoModePowerStatusObtained", false)) {
                // once we know that we have a new status of a Drive we can update UI if no requests are in progress
                if (!hasBlockingRequestsInProgress()) {
                    updateUI();
                }
            } else {
                getActivity().finish();
            }
        }

        if ((bundle.containsKey("CurrentBatteryStatus")) &&
                (bundle.containsKey("BatteryChargedPercentage"))) {
            // The battery state is sent as a ChargingState ordinal. It is read only when both
            // battery keys are present, so the bar never gets half an update.
            batteryStatus = ChargingState.values()[bundle.getInt("CurrentBatteryStatus")];
            batteryChargedPercentage = bundle.getInt("BatteryChargedPercentage");
            mBatteryBar.setValue(batteryChargedPercentage, batteryStatus);

            // A battery bundle also refreshes the whole UI, but only when no request is waiting.
            if (!hasBlockingRequestsInProgress()) {
                updateUI();
            }
        }
    }

    /**
     * Concurrent mode on gives an amber dot, and off gives a green dot; download-and-play uses the
     * opposite colours.
     */
    private void updateConcurrentModeStateUI(boolean connectedState) {
        concurrentModeStateIcon.setImageResource(connectedState ? R.drawable.ico_status_dot_amber : R.drawable.ico_status_dot_green);
        concurrentModeStateLabel.setText(getText(connectedState ?
                R.string.power_concurrent_mode_description : R.string.power_concurrent_mode_description_not_connected));
    }

    private void updateDownloadAndPlayModeStateUI() {
        // On only when the stream-and-download preference is set and the connection is direct.
        boolean downloadAndPlayMode = ServiceLocator.get(AppPreferences.class).isStreamAndDownloadV2() &&
                ServiceLocator.get(BusinessManager.class).appState.isDirectConnection();

        downloadAndPlayStateIcon.setImageResource(downloadAndPlayMode ?
                R.drawable.ico_status_dot_green : R.drawable.ico_status_dot_amber);
        downloadAndPlayStateLabel.setText(getText(downloadAndPlayMode ?
                R.string.power_download_and_play_description : R.string.power_download_and_play_description_off));
    }

    private void updateEnergyStatus() {
        boolean isEcoActive = businessLogic.appState.isEcoModeEnabled();
        // Concurrent mode is treated as active whenever the connection is not direct. That makes
        // download-and-play below the same condition as in updateDownloadAndPlayModeStateUI.
        boolean isConcurrentActive = !businessLogic.appState.isDirectConnection();
        boolean isDPActive = ServiceLocator.get(AppPreferences.class).isStreamAndDownloadV2() &&
                !isConcurrentActive;

        energyConservation.updateEnergyConservationState(isEcoActive, isDPActive, isConcurrentActive);
    }

    //load state of Services
    private void updateUI() {
        // Must be set before the setChecked calls below so that onCheckedChanged ignores them.
        updatingUI = true;
        onStatusLoadEnd();
        econoModeSwitchButton.setChecked(businessLogic.appState.isEcoModeEnabled());

        // While eco mode is off, the DLNA and Samba rows are hidden and their switches are left at
        // the old values.
        if (!businessLogic.appState.isEcoModeEnabled()) {
            dlnaModeHolder.setVisibility(View.GONE);
            sambaModeHolder.setVisibility(View.GONE);
        } else {
            dlnaModeHolder.setVisibility(View.VISIBLE);
            sambaModeHolder.setVisibility(View.VISIBLE);
            dlnaSwitchButton.setChecked(businessLogic.appState.isDlnaEnabled());
            sambaSwitchButton.setChecked(businessLogic.appState.isSambaEnabled());
        }

        updateEnergyStatus();
        updateConcurrentModeStateUI(!businessLogic.appState.isDirectConnection());
        updateDownloadAndPlayModeStateUI();
        // && binds tighter than ||, so the remote-connection check limits only the first firmware
        // test. The other two firmware checks show the row whatever the connection.
        if ((FirmwareManager.isPhoenix() && FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) && !businessLogic.sourceHelper.isRemoteConnection()
                || FirmwareManager.isLacieFuel() || FirmwareManager.isGemini())
            concurrentModeHolder.setVisibility(View.VISIBLE);
        else
            concurrentModeHolder.setVisibility(View.GONE);

        // Cleared last, after every switch has been set from state.
        updatingUI = false;
    }

    /**
     * Checks if app waits for server response.
     *
     * @return true if is loading
     */
    private boolean hasBlockingRequestsInProgress() {
        // Any one pending request counts. Callers use it both to skip updateUI and to ignore
        // switch toggles.
        return businessLogic.wifiNetworkController.isStatusRequestPending() || businessLogic.wifiNetworkController.isEcoModeRequestPending() ||
                businessLogic.wifiNetworkController.isDlnaRequestPending() || businessLogic.wifiNetworkController.isSambaRequestPending();
    }

    /**
     * Called when data loading starts.
     */
    private void onStatusLoadStart() {
        // Each view is skipped if it is not bound yet.
        if (servicesLayout != null) {
            servicesLayout.setVisibility(View.GONE);
        }

        if (gettingServicesProgress != null) {
            gettingServicesProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when services is obtained.
     */
    private void onStatusLoadEnd() {
        // Reverse of onStatusLoadStart: the progress view goes and the switches come back.
        if (gettingServicesProgress != null) {
            gettingServicesProgress.setVisibility(View.GONE);
        }

        if (servicesLayout != null) {
            servicesLayout.setVisibility(View.VISIBLE);
        }
    }
}
