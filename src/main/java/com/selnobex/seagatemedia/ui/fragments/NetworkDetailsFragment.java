/*
 * Shows one Wi-Fi network's details and lets the user join it, add a network by typing its SSID,
 * or change or forget a saved one. The mode comes from the fragment arguments and firmware checks,
 * and together they decide which widgets are visible. Each device call is an asynchronous request
 * with a ResponseListener2, and each callback clears a fetching flag before its widget changes are
 * posted to uiHandler. checkIfReadyToConnect reads those flags and the entered text to enable the
 * connect button. Joining ends in directJoin, which posts a bus event and finishes the host
 * activity.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.types.PowerState;
import com.selnobex.seagatemedia.businesscommon.types.SecurityType;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.ChangeNetworkSecurityRequest;
import com.selnobex.seagatemedia.data.request2.NetworkDetailsRequest;
import com.selnobex.seagatemedia.data.request2.NetworkSecurityStatusRequest;
import com.selnobex.seagatemedia.data.request2.PasswordRequest;
import com.selnobex.seagatemedia.data.request2.ScannedNetworksRequest;
import com.selnobex.seagatemedia.data.request2.SetNetworkDetailsRequest;
import com.selnobex.seagatemedia.data.response.PasswordDataResponse;
import com.selnobex.seagatemedia.data.response.ScannedNetworksResponse;
import com.selnobex.seagatemedia.data.response.SecurityStatusResponse;
import com.selnobex.seagatemedia.data.response.WifiConfigResponse;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.ConnectToActivity;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Registered as the click listener for the save, forget and connect buttons, so onClick switches
 * on the view id to tell them apart.
 */
public class NetworkDetailsFragment extends BaseFragment implements
        View.OnClickListener {
    private LinearLayout securityLayout;
    private EditText networkSsid;
    private EditText networkPassword;
    private CheckBox connectAutomatically;
    private CheckBox secureNetwork;
    private Spinner securityType;
    private Button saveBtn;
    private Button forgetBtn;
    private Button connectBtn;
    private LinearLayout detailsProgress;
    /**
     * Set from the spinner by SecuritySelectionListener and read only in ConnectOther mode. It
     * starts as OPEN, so before any selection an SSID alone is enough to enable connect.
     */
    private SecurityType selectedEncryption = SecurityType.OPEN;
    /**
     * The network being shown, read from the arguments. checkIfHiddenNetworkExists replaces it
     * with a new ServerInfo, and several methods store the typed password in its description.
     */
    private ServerInfo selectedNetwork;
    /**
     * Starts as ConnectOther and stays so when there are no arguments. Any argument bundle
     * switches it to Actions or ConnectTo.
     */
    private DisplayedUi displayedUi;
    /**
     * Created in the constructor, so the Runnables posted to it run on the looper of the thread
     * that built the fragment; request callbacks use it for all widget updates.
     */
    private Handler uiHandler;

    @RuntimeMarker
    private boolean wasConnectedBeforeWithAutoConnect;
    /**
     * Reset to false when a password or details fetch starts and set to true in that fetch's
     * posted UI step. onViewCreated skips a new fetch while it is true.
     */
    @RuntimeMarker
    private boolean fetchingFinished;
    /**
     * These three flags are set while their request runs and cleared in every callback.
     * checkIfReadyToConnect keeps the connect button disabled while any of them is true.
     */
    private boolean fetchingNetworkPassword;
    private boolean fetchingNetworkSecurity;
    private boolean fetchingNetworkDetails;
    private TextView secureNetworkInfo;
    /**
     * Null unless the host activity is a ConnectToActivity. ConnectOther mode uses it for the
     * action bar title, and directJoin and forget use it to finish the host.
     */
    private ConnectToActivity parentActivity;

    public NetworkDetailsFragment() {
        displayedUi = DisplayedUi.ConnectOther;
        uiHandler = new Handler();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps a typed reference only for a ConnectToActivity host, so any other host leaves
        // parentActivity null.
        if (activity instanceof ConnectToActivity) {
            parentActivity = (ConnectToActivity) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu on each resume, only when hosted by a ConnectToActivity.
        if (getActivity() != null && getActivity() instanceof ConnectToActivity) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Sends the stop-scanning event before inflating, so the scan is stopped whenever this view is
     * built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        /* Stop scanning for networks */
        dispatchUiEvent(BusEvents.UiEvent.UI_STOP_SCANNING_NETWORKS, null);

        return inflater.inflate(R.layout.fragment_scanned_network_details,
                container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, the mode stays ConnectOther from the constructor. The
        // selected-network key is optional, so selectedNetwork can stay null in the other modes
        // too.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(getString(R.string.param_selected_network))) {
                selectedNetwork = (ServerInfo) args
                        .getSerializable(getString(R.string.param_selected_network));
            }
            // Any bundle without a true action flag gives ConnectTo, even when it holds no
            // network.
            if (args.getBoolean(getString(R.string.param_selected_network_is_action))) {
                displayedUi = DisplayedUi.Actions;
            }
            else {
                displayedUi = DisplayedUi.ConnectTo;
            }
        }
        networkSsid = (EditText) getView().findViewById(R.id.networkSsid);
        securityLayout = (LinearLayout) getView().findViewById(R.id.securityLayout);
        securityType = (Spinner) getView().findViewById(R.id.securityType);
        securityType.getBackground()
                .setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        networkPassword = (EditText) getView().findViewById(R.id.networkPassword);
        connectAutomatically = (CheckBox) getView().findViewById(R.id.connectAutomatically);
        secureNetwork = (CheckBox) getView().findViewById(R.id.secureNetwork);
        secureNetworkInfo = (TextView) getView().findViewById(R.id.secureNetworkInfo);
        saveBtn = (Button) getView().findViewById(R.id.saveBtn);
        forgetBtn = (Button) getView().findViewById(R.id.forgetBtn);
        connectBtn = (Button) getView().findViewById(R.id.connectBtn);
        detailsProgress = (LinearLayout) getView().findViewById(R.id.detailsProgress);

        // The save button starts visible only in Actions mode and the connect button only in the
        // two connect modes. The firmware checks below can hide or disable them again.
        saveBtn.setVisibility(displayedUi == DisplayedUi.Actions ? View.VISIBLE : View.GONE);

        forgetBtn.setVisibility(View.GONE);

        connectBtn.setVisibility((displayedUi == DisplayedUi.ConnectTo || displayedUi == DisplayedUi.ConnectOther) ? View.VISIBLE
                : View.GONE);

        // Second-generation firmware always hides save and auto-connect. In Actions mode it also
        // locks the password field, so that mode has no visible editing action.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW)) {
            if (displayedUi == DisplayedUi.Actions) {
                networkPassword.setEnabled(false);
            }
            saveBtn.setVisibility(View.GONE);
            connectAutomatically.setVisibility(View.GONE);
        }
        // Firmware older than first generation cannot report or change secure mode, so both secure
        // widgets are hidden.
        if (!FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)) {
            secureNetwork.setVisibility(View.GONE);
            secureNetworkInfo.setVisibility(View.GONE);
        }

        // Connect starts disabled here and is enabled again only through checkIfReadyToConnect
        // once the security status request finishes.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)) {
            connectBtn.setEnabled(false);
            fetchNetworkSecurity();
            // Each tap sends the new state right away as a save-only change, so in ConnectTo mode
            // nothing is joined when it succeeds.
            secureNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeNetworkSecurity(secureNetwork.isChecked() ? PowerState.ON
                            : PowerState.OFF, true);
                }
            });
        }

        saveBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        connectBtn.setOnClickListener(this);
        securityType.setOnItemSelectedListener(new SecuritySelectionListener());

        // The default branch comes first but serves ConnectTo and Actions; ConnectOther still
        // reaches its own case.
        switch (displayedUi) {
            default:
                if (selectedNetwork != null) {
                    networkSsid.setText(selectedNetwork.getName());

                    // For a secured network, the watcher is added before any fetch starts. That
                    // way the setText in the fetch callback also runs checkIfReadyToConnect.
                    if (selectedNetwork.getCategory() != SecurityType.OPEN) {
                        networkPassword.setVisibility(View.VISIBLE);
                        networkPassword.addTextChangedListener(new ConnectTextWatcher());

                        // Second-generation firmware gets full details for any secured network,
                        // while older firmware fetches only a hidden network's stored password. A
                        // visible network on old firmware gets no fetch.
                        if (!fetchingFinished) {
                            if (FirmwareManager
                                    .isAtLeast(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW)) {
                                getNetworkDetails(selectedNetwork.getName());
                            }
                            else if (selectedNetwork.isHidden()) {
                                fetchStoredPassword();
                            }
                        }
                    }
                    else {
                        // An open network needs no password, so readiness is checked at once.
                        checkIfReadyToConnect();
                    }
                }
                break;
            // Manual entry: the SSID becomes editable, the security spinner is shown, and the SSID
            // watcher drives the connect button. The secure and auto-connect options are hidden in
            // this mode.
            case ConnectOther:
                // Needs parentActivity, which onAttach sets only for a ConnectToActivity host.
                parentActivity.getSupportActionBar().setTitle(getText(R.string.action_add_network));
                networkSsid.setEnabled(true);
                networkSsid.setHint(R.string.enter_ssid);
                networkSsid.requestFocus();
                securityLayout.setVisibility(View.VISIBLE);
                networkSsid.addTextChangedListener(new ConnectTextWatcher());
                connectAutomatically.setVisibility(View.GONE);
                secureNetwork.setVisibility(View.GONE);
                secureNetworkInfo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the device for the stored password of selectedNetwork. The field stays disabled and the
     * progress stays shown until any of the three callbacks posts its cleanup.
     */
    private void fetchStoredPassword() {
        detailsProgress.setVisibility(View.VISIBLE);
        networkPassword.setEnabled(false);
        // Both flags are set before the request starts, so checkIfReadyToConnect blocks connect
        // and onViewCreated will not start a second fetch.
        fetchingNetworkPassword = true;
        fetchingFinished = false;
        PasswordRequest request = new PasswordRequest(selectedNetwork.getName());
        request.addListener(new ResponseListener2<PasswordDataResponse>() {
            @Override
            public void onResponseReceived(int id, final PasswordDataResponse response) {
                // The password goes into the model right away, off the UI thread, while the field
                // update is posted.
                selectedNetwork.setDescription(response.getPassword());
                fetchingNetworkPassword = false;
                // The flag was cleared just before this post, so when setText fires
                // ConnectTextWatcher the readiness check no longer sees a fetch running.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        networkPassword.setEnabled(true);
                        networkPassword.setText(response.getPassword());
                        // The Forget button shows only in Actions mode, and only once the stored
                        // password has filled the field.
                        forgetBtn
                                .setVisibility((displayedUi != DisplayedUi.Actions || networkPassword
                                        .getText().toString().length() <= 0) ? View.GONE
                                        : View.VISIBLE);
                        detailsProgress.setVisibility(View.GONE);
                        fetchingFinished = true;
                    }
                });
            }

            @Override
            public void timeout(int id, final PasswordDataResponse response) {
                fetchingNetworkPassword = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        networkPassword.setEnabled(true);
                        detailsProgress.setVisibility(View.GONE);
                        fetchingFinished = true;
                    }
                });
            }

            @Override
            public void error(int id, final PasswordDataResponse response) {
                fetchingNetworkPassword = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        networkPassword.setEnabled(true);
                        detailsProgress.setVisibility(View.GONE);
                        fetchingFinished = true;
                    }
                });
            }
        });
        request.executeTaskAsync();
    }

    /**
     * Reads the device's secure mode into the checkbox. The checkbox stays disabled until a reply
     * arrives, so it cannot be toggled against a stale value.
     */
    private void fetchNetworkSecurity() {
        fetchingNetworkSecurity = true;
        secureNetwork.setEnabled(false);
        detailsProgress.setVisibility(View.VISIBLE);
        NetworkSecurityStatusRequest request = new NetworkSecurityStatusRequest();
        request.addListener(new ResponseListener2<SecurityStatusResponse>() {
            @Override
            public void onResponseReceived(int id, final SecurityStatusResponse response) {
                fetchingNetworkSecurity = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detailsProgress.setVisibility(View.GONE);
                        secureNetwork.setEnabled(true);
                        secureNetwork.setChecked(response.getSecurity() == PowerState.ON);
                    }
                });
                // Runs on the callback thread after the flag is cleared. It is called on success,
                // timeout and error alike, so connect always gets a chance to be enabled.
                checkIfReadyToConnect();
            }

            @Override
            public void timeout(int id, final SecurityStatusResponse response) {
                fetchingNetworkSecurity = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detailsProgress.setVisibility(View.GONE);
                        secureNetwork.setEnabled(true);
                    }
                });
                checkIfReadyToConnect();
            }

            @Override
            public void error(int id, final SecurityStatusResponse response) {
                fetchingNetworkSecurity = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detailsProgress.setVisibility(View.GONE);
                        secureNetwork.setEnabled(true);
                    }
                });
                checkIfReadyToConnect();
            }
        });
        request.executeTaskAsync();
    }

    /**
     * Sends the secure-mode change, and on success moves on to the next step for the mode.
     * isSaveOnlyAction is true for the save button and the secure checkbox, and false when connect
     * starts the join.
     */
    private void changeNetworkSecurity(PowerState state, final boolean isSaveOnlyAction) {
        ChangeNetworkSecurityRequest request = new ChangeNetworkSecurityRequest(state);
        request.addListener(new ResponseListener2<ApiResponse>() {
            @Override
            public void onResponseReceived(int id, ApiResponse response) {
                // In ConnectTo mode a save-only change stops here. A join change on
                // second-generation firmware re-saves the details first only if the network had
                // auto-connect on when fetched; otherwise it joins directly.
                switch (displayedUi) {
                    case ConnectTo:
                        if (!isSaveOnlyAction) {
                            if (wasConnectedBeforeWithAutoConnect
                                    && FirmwareManager
                                            .isAtLeast(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW)) {
                                setTrustedNetworkDetails(selectedNetwork.getDescription(),
                                        connectAutomatically.isChecked(),
                                        secureNetwork.isChecked(), isSaveOnlyAction, true);
                            }
                            else {
                                directJoin();
                            }
                        }
                        break;
                    // In Actions mode, second-generation firmware also saves the password,
                    // auto-connect and secure values before going back. Older firmware just pops
                    // the back stack.
                    case Actions:
                        if (FirmwareManager
                                .isAtLeast(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW)) {
                            setTrustedNetworkDetails(selectedNetwork.getDescription(),
                                    connectAutomatically.isChecked(),
                                    secureNetwork.isChecked(), isSaveOnlyAction, false);
                        }
                        else {
                            getFragmentManager().popBackStack();
                        }
                        break;
                    default:
                        break;
                }
            }

            // On timeout and error only Actions mode goes on, as on success; ConnectTo does not
            // join. Security is then fetched again so the checkbox shows the device's real state.
            @Override
            public void timeout(int id, ApiResponse response) {
                switch (displayedUi) {
                    case Actions:
                        if (FirmwareManager
                                .isAtLeast(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW)) {
                            setTrustedNetworkDetails(selectedNetwork.getDescription(),
                                    connectAutomatically.isChecked(),
                                    secureNetwork.isChecked(), isSaveOnlyAction, false);
                        }
                        else {
                            getFragmentManager().popBackStack();
                        }
                        break;
                    default:
                        break;
                }
                fetchNetworkSecurity();
            }

            @Override
            public void error(int id, ApiResponse response) {
                switch (displayedUi) {
                    case Actions:
                        if (FirmwareManager
                                .isAtLeast(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW)) {
                            setTrustedNetworkDetails(selectedNetwork.getDescription(),
                                    connectAutomatically.isChecked(),
                                    secureNetwork.isChecked(), isSaveOnlyAction, false);
                        }
                        else {
                            getFragmentManager().popBackStack();
                        }
                        break;
                    default:
                        break;
                }
                fetchNetworkSecurity();
            }
        });
        request.executeTaskAsync();
    }

    /**
     * Maps the spinner position to a security type: 0 is OPEN, 1 WEP, 2 WPA, and any higher
     * position WPA2. Each change then rechecks connect readiness.
     */
    private class SecuritySelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            // Choosing open hides the password and clears it, so a leftover password cannot keep
            // connect enabled or be sent.
            if (pos == 0) {
                networkPassword.setVisibility(View.GONE);
                networkPassword.setText("");
                selectedEncryption = SecurityType.OPEN;
            }
            else {
                // A new watcher is added on each secured selection, so the password field then
                // drives the connect button.
                networkPassword.addTextChangedListener(new ConnectTextWatcher());
                networkPassword.setVisibility(View.VISIBLE);
                networkPassword.requestFocus();
                if (pos == 1) {
                    selectedEncryption = SecurityType.WEP;
                }
                else if (pos == 2) {
                    selectedEncryption = SecurityType.WPA;
                }
                else {
                    selectedEncryption = SecurityType.WPA2;
                }
            }
            checkIfReadyToConnect();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /*
    Look up the entered network and join it when it is found.
    */
    private void checkIfHiddenNetworkExists(String ssid) {
        // Sends a scan request for the typed SSID. Success means the network was found; it is then
        // rebuilt, saved as hidden in preferences, and joined.
        ScannedNetworksRequest request = new ScannedNetworksRequest(ssid);
        request.addListener(new ResponseListener2<ApiResponse>() {
            @Override
            public void onResponseReceived(int id, final ApiResponse response) {
                SecurityType st = SecurityType.OPEN;
                boolean hidden = false;
                boolean isUsed = false;

                // Hidden and enabled are copied from the old selection only if the typed SSID
                // still matches its name; otherwise both stay false.
                if (selectedNetwork != null
                        && networkSsid.getText().toString().equals(selectedNetwork.getName())) {
                    hidden = selectedNetwork.isHidden();
                    isUsed = selectedNetwork.isEnabled();
                }
                // A new object replaces the selection. After this, only the name, category,
                // password, locked, hidden and enabled values set below are carried.
                selectedNetwork = new ServerInfo();
                selectedNetwork.setName(networkSsid.getText().toString());

                // ConnectTo takes the security of the first scan result, or OPEN if the list is
                // empty. ConnectOther uses the spinner choice and then falls through to the empty
                // default.
                switch (displayedUi) {
                    case ConnectTo:
                        ScannedNetworksResponse connectOtherResponse = (ScannedNetworksResponse) response;
                        st = connectOtherResponse.getNetworks().size() > 0 ? connectOtherResponse
                                .getNetworks().get(0).getCategory() : st;
                        selectedNetwork.setCategory(st);
                        break;
                    case ConnectOther:
                        selectedNetwork.setCategory(selectedEncryption);
                    default:
                        break;
                }
                // Locked is always set to true here. joinHiddenOrVisibleNetwork reads this flag to
                // pick the scan-lookup path.
                selectedNetwork.setDescription(networkPassword.getText().toString());
                selectedNetwork.setLocked(true);
                selectedNetwork.setHidden(hidden);
                selectedNetwork.setEnabled(isUsed);

                // The rebuilt network is stored before the join starts, so it is saved whatever
                // the join result.
                AppPreferences prefManager = ServiceLocator.get(AppPreferences.class);
                prefManager.saveHiddenNetwork(selectedNetwork);
                // ConnectTo joins through the secure-mode change. ConnectOther joins directly, so
                // it does not send the secure setting.
                switch (displayedUi) {
                    case ConnectTo:
                        joinNetworkAndSetSecureMode();
                        break;
                    case ConnectOther:
                        directJoin();
                    default:
                        break;
                }
            }

            @Override
            public void timeout(int id, ApiResponse response) {
                updateConnectUI(false);
            }

            // The connect UI is always restored. Only the two scan-failure errors show a dialog,
            // and any other error, or a null error, stays silent.
            @Override
            public void error(int id, ApiResponse e) {
                updateConnectUI(false);
                // The dialog is posted only while the fragment still has an activity, because it
                // needs that activity for the dialog and its resources.
                if (e.getApiError() != null) {
                    switch (e.getApiError()) {
                        case NO_NETWORK_IN_RANGE:
                        case NETWORKS_SCAN_ERROR:
                            if (getActivity() != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                getActivity());
                                        builder.setMessage(
                                                String.format(
                                                        getResources().getString(
                                                                R.string.no_hidden_network_found),
                                                        networkSsid.getText().toString()
                                                )
                                        ).setCancelable(false)
                                                .setNeutralButton(R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                            // OK selects the SSID text and clears the password,
                                                            // so the user can retype both at once.
                                                            public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                                networkSsid.selectAll();
                                                                networkSsid.requestFocus();
                                                                networkPassword.setText("");
                                                            }
                                                        }
                                                );

                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        request.executeTaskAsync();

    }

    /**
     * Sends the selected network to the bus under the ServerInfo simple name, then finishes the
     * host. This ends the fragment's own work, and another component does the join.
     */
    private void directJoin() {
        Bundle args = new Bundle();
        args.putSerializable(ServerInfo.class.getSimpleName(), selectedNetwork);
        dispatchUiEvent(BusEvents.UiEvent.UI_JOIN_SCANNED_NETWORK_CLICKED, args);
        if (parentActivity != null) {
            parentActivity.finish();
        }
    }

    /*
    Fetch the stored details of a network
     */

    private void getNetworkDetails(String essid) {
        // Used only on second-generation firmware. It fills the password, auto-connect and secure
        // fields from the device's saved configuration for essid.
        detailsProgress.setVisibility(View.VISIBLE);
        networkPassword.setEnabled(false);
        // These flags are set before the request for the same reasons as in fetchStoredPassword.
        fetchingNetworkDetails = true;
        fetchingFinished = false;
        NetworkDetailsRequest request = new NetworkDetailsRequest(essid);
        request.addListener(new ResponseListener2<WifiConfigResponse>() {
            @Override
            public void onResponseReceived(int id, final WifiConfigResponse response) {
                // As in fetchStoredPassword, the flag is cleared before the post, so the setText
                // below re-runs the readiness check with the fetch already done.
                selectedNetwork.setDescription(response.getPassword());
                fetchingNetworkDetails = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detailsProgress.setVisibility(View.GONE);
                        networkPassword.setText(response.getPassword());
                        networkPassword.setEnabled(true);
                        // Remembers whether auto-connect was on when the details were fetched.
                        // changeNetworkSecurity uses this to decide whether a join must re-save
                        // the details first.
                        wasConnectedBeforeWithAutoConnect = response.getAutoConnect();
                        connectAutomatically.setChecked(response.getAutoConnect());
                        secureNetwork.setChecked(response.getSecure());
                        fetchingFinished = true;
                    }
                });
            }

            @Override
            public void timeout(int id, final WifiConfigResponse response) {
                fetchingNetworkDetails = false;
                // With no activity left, nothing is posted. fetchingFinished then stays false, and
                // the progress and field keep their fetch state.
                if (getActivity() != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            detailsProgress.setVisibility(View.GONE);
                            networkPassword.setEnabled(true);
                            Toast.makeText(getActivity(), R.string.get_network_details_failed,
                                    Toast.LENGTH_LONG).show();
                            fetchingFinished = true;
                        }
                    });
                }
            }

            @Override
            public void error(int id, final WifiConfigResponse response) {
                fetchingNetworkDetails = false;
                if (getActivity() != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            detailsProgress.setVisibility(View.GONE);
                            networkPassword.setEnabled(true);
                            Toast.makeText(getActivity(), R.string.get_network_details_failed,
                                    Toast.LENGTH_LONG).show();
                            fetchingFinished = true;
                        }
                    });
                }
            }
        });
        request.executeTaskAsync();
    }

    /*
    Store the details of a trusted network
     */

    public void setTrustedNetworkDetails(String password, boolean autoConnect, boolean secure,
            final boolean isSaveOnlyAction, final boolean joinNeededAfterSave) {
        // Saves the password, auto-connect and secure values for the selected network's name on
        // the device. The callbacks then join, go back, or restore the UI depending on the mode
        // and the two flags.
        SetNetworkDetailsRequest request = new SetNetworkDetailsRequest(selectedNetwork.getName(),
                password, autoConnect, secure);
        request.addListener(new ResponseListener2<ApiResponse>() {
            @Override
            public void onResponseReceived(int id, ApiResponse response) {
                switch (displayedUi) {
                    case ConnectTo:
                        // Only the call from changeNetworkSecurity's join path passes
                        // joinNeededAfterSave true, and it always passes isSaveOnlyAction false,
                        // so that call joins after the save.
                        if ((joinNeededAfterSave && !isSaveOnlyAction)) {
                            directJoin();
                        }
                        break;
                    case Actions:
                        getFragmentManager().popBackStack();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void timeout(int id, ApiResponse response) {
                // On failure, Actions still leaves the screen. A failed join in ConnectTo has its
                // connect button and progress restored.
                if (displayedUi == DisplayedUi.Actions) {
                    getFragmentManager().popBackStack();
                }
                else if (joinNeededAfterSave) {
                    updateConnectUI(false);
                }
                // The toast uses the current screen rather than the fragment's activity, because
                // this fragment may already have been popped above. It is skipped when there is no
                // current screen.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseActivity.getCurrentScreen() != null) {
                            Toast.makeText(BaseActivity.getCurrentScreen(),
                                    R.string.set_network_details_failed,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void error(int id, ApiResponse response) {
                if (displayedUi == DisplayedUi.Actions) {
                    getFragmentManager().popBackStack();
                }
                else if (joinNeededAfterSave) {
                    updateConnectUI(false);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseActivity.getCurrentScreen() != null) {
                            Toast.makeText(BaseActivity.getCurrentScreen(),
                                    R.string.set_network_details_failed,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        request.executeTaskAsync();
    }

    /*
     Handler for all onClick actions from fragment
     */

    @Override
    public void onClick(View v) {
        // Only the forget branch puts anything in this bundle.
        Bundle args = new Bundle();

        switch (v.getId()) {
            // Save stores the typed password in the model and sends secure mode as a save-only
            // change. changeNetworkSecurity then saves the details or pops the back stack.
            case R.id.saveBtn:
                if (selectedNetwork != null) {
                    selectedNetwork.setDescription(networkPassword.getText().toString());
                    // In Actions mode, progress is shown and save and forget are disabled until
                    // the request chain pops the back stack.
                    if (displayedUi == DisplayedUi.Actions) {
                        detailsProgress.setVisibility(View.VISIBLE);
                        saveBtn.setEnabled(false);
                        forgetBtn.setEnabled(false);

                    }
                    changeNetworkSecurity(secureNetwork.isChecked() ? PowerState.ON
                            : PowerState.OFF, true);

                }
                break;
            // Forget posts the network on the bus, then leaves the screen. A visible network
            // finishes the whole host activity, and any other only pops this fragment.
            case R.id.forgetBtn:
                if (selectedNetwork != null) {
                    args.putSerializable(ServerInfo.class.getSimpleName(),
                            selectedNetwork);
                    dispatchUiEvent(BusEvents.UiEvent.UI_FORGET_SELECTED_NETWORK, args);
                    if (selectedNetwork.isVisible()) {
                        if (parentActivity != null) {
                            parentActivity.finish();
                        }
                    }
                    else {
                        getFragmentManager().popBackStack();
                    }
                }
                break;
            // Connect depends on the mode; in Actions mode it does nothing.
            case R.id.connectBtn:
                switch (displayedUi) {
                    case ConnectTo:
                        if (selectedNetwork != null) {
                            // The auto-connect choice is stored in the network's enabled flag and
                            // the typed password in its description before any join path reads
                            // them.
                            selectedNetwork.setEnabled(connectAutomatically.isChecked());
                            selectedNetwork.setDescription(networkPassword.getText().toString());
                            // Networks on firmware older than first generation are joined at once
                            // with no security change. Otherwise the progress state is shown
                            // before the hidden or visible join path starts.
                            if (!FirmwareManager
                                    .isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)) {
                                directJoin();
                            }
                            else {
                                updateConnectUI(true);
                                joinHiddenOrVisibleNetwork();
                            }
                            // The connect-to-network preference is set whichever join path ran.
                            AppPreferences prefManager = ServiceLocator.get(AppPreferences.class);
                            prefManager.setConnectToNetwork(true);
                            prefManager = ServiceLocator.get(AppPreferences.class);
                            prefManager.setConnectToNetwork(true);
                        }
                        break;
                    // A typed network is always looked up by scan first;
                    // checkIfHiddenNetworkExists joins it only if the scan succeeds.
                    case ConnectOther:
                        updateConnectUI(true);
                        checkAndConnectToHiddenNetwork();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Locked networks go through the scan lookup, which rebuilds selectedNetwork from the typed
     * SSID. The others join through the secure-mode change.
     */
    private void joinHiddenOrVisibleNetwork() {
        if (selectedNetwork.isLocked()) {
            checkAndConnectToHiddenNetwork();
        }
        else {
            joinNetworkAndSetSecureMode();
        }
    }

    /**
     * Passes isSaveOnlyAction false, so a successful change goes on to join in ConnectTo mode.
     */
    private void joinNetworkAndSetSecureMode() {
        changeNetworkSecurity(secureNetwork.isChecked() ? PowerState.ON : PowerState.OFF, false);
    }

    /**
     * Shows a toast with the SSID, then starts the scan lookup for whatever SSID the field holds
     * now.
     */
    private void checkAndConnectToHiddenNetwork() {
        String message = String.format(
                getResources().getString(R.string.searching_wifi_network),
                networkSsid.getText().toString()
        );
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        checkIfHiddenNetworkExists(networkSsid.getText().toString());
    }

    /**
     * Only onTextChanged acts: every edit rechecks whether connect can be enabled.
     */
    private class ConnectTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            checkIfReadyToConnect();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Enables connect only when no fetch is running and the mode's input rules hold. The button
     * change is always posted to uiHandler, because callers include request callbacks.
     */
    private void checkIfReadyToConnect() {
        // Any running fetch wins over the input rules, so connect stays disabled until all three
        // flags are clear.
        if (fetchingNetworkSecurity || fetchingNetworkPassword || fetchingNetworkDetails) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectBtn.setEnabled(false);
                }
            });
        }
        else {
            // Starts false, so Actions mode and any unmatched case leave connect disabled.
            boolean isEnabled = false;
            switch (displayedUi) {
                // ConnectOther needs an SSID, and a password unless the choice is OPEN. For
                // example, SSID "Home" with WPA2 and an empty password stays disabled, and typing
                // one character enables it.
                case ConnectOther:
                    switch (selectedEncryption) {
                        case WEP:
                        case WPA:
                        case WPA2:
                            if (networkSsid.getText().toString().length() > 0 && networkPassword
                                    .getText()
                                    .toString().length()
                                    > 0) {
                                isEnabled = true;
                            }
                            break;
                        case OPEN:
                            if (networkSsid.getText().toString().length() > 0) {
                                isEnabled = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // ConnectTo reads selectedNetwork's category, so that mode expects a network in
                // the arguments.
                case ConnectTo:
                    if (selectedNetwork.getCategory() == SecurityType.OPEN) {
                        isEnabled = true;
                    } // no password needed for open networks
                    else {
                        if (networkPassword.getText().toString().length() > 0) {
                            isEnabled = true;
                        }
                    }
                // ConnectTo falls through here, and this branch only breaks.
                default:
                    break;
            }
            // Copied into a final local so that the posted Runnable can capture it.
            final boolean finalConnectEnabled = isEnabled;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectBtn.setEnabled(finalConnectEnabled);
                }
            });
        }
    }

    /**
     * showProgress true shows progress and disables connect; false hides progress and enables
     * connect again. Called from request callbacks that can arrive after the view is gone.
     */
    private void updateConnectUI(final boolean showProgress) {
        // Nothing is posted once the fragment has no activity.
        if (getActivity() != null && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The widgets are null-checked because the post can run before the view has
                    // been created.
                    if (detailsProgress != null) {
                        detailsProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                    }
                    // Only a visible connect button is changed, so modes that hide it stay
                    // unchanged.
                    if (connectBtn != null && connectBtn.getVisibility() == View.VISIBLE) {
                        connectBtn.setEnabled(!showProgress);
                    }

                }
            });
        }
    }

    /**
     * ConnectTo joins a network passed in, ConnectOther adds one from a typed SSID and chosen
     * security, and Actions edits or forgets a saved network with the save and forget buttons.
     */
    private enum DisplayedUi {
        ConnectTo, ConnectOther, Actions,
    }

}
