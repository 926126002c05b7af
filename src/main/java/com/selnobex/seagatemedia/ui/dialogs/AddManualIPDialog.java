/*
 * Dialog in which the user types an IPv4 address for a media server on the current Wi-Fi network.
 * Confirming a valid address disables the form, shows progress, informs the host activity through
 * Listener.onConfirmedManualIp and starts a 10 second timer. The check result arrives as a
 * DocumentRequest on the default EventBus, or the timer reports "failed". handleCheckResult then
 * either shows an error or saves the device in AppPreferences under the network id and dismisses.
 * Fields marked RuntimeMarker are saved and restored through BundleUtils, so a running check or a
 * shown error survives recreation.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentRequest;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class AddManualIPDialog extends BaseDialogFragment {

    public static final String TAG = AddManualIPDialog.class.getSimpleName();

    /**
     * onConfirmManualLanIp callback interface.
     */
    public interface Listener {

        /**
         * If device was validated.
         * @param device
         */
        void onManualLanDeviceValidated(UPnPDevice device);

        /**
         * Called when the manual lan ip user input and confirmed. but has not been validated.
         * @param ip the input ip
         */
        void onConfirmedManualIp(String ip);
    }

    protected EditText ipInput;

    /**
     * Localized error text. A non-null value sends handleCheckResult down the failure path and
     * stops the timeout from firing, so the confirm click clears it before each new check.
     */
    @RuntimeMarker
    private String statusMessage;

    /**
     * Text used by the last check or restore; the text watcher re-shows the error while the input
     * still equals it.
     */
    @RuntimeMarker
    private String lastIp;

    /**
     * True from confirm until showStatus runs. After recreation it restores the progress view and
     * the disabled input, and it reschedules the timeout.
     */
    @RuntimeMarker
    private boolean checking;

    private TextView errorText;

    private RelativeLayout progressLayout;

    private final int maxIpLength = 16;

    /**
     * Set only when the host activity implements Listener; while it is null the confirm button
     * does nothing.
     */
    private Listener listener;

    private EventBus eventBus;

    /**
     * Replaced in scheduleTimeout and cancelled in onDismiss, both under timerLock.
     */
    private Timer timer;

    private final Object timerLock = new Object();

    /**
     * Set once the dialog is dismissed; timeout callbacks check it so they stop touching the
     * views.
     */
    @RuntimeMarker
    private boolean dismissed;

    public static AddManualIPDialog newInstance(String dialogTitle,
                                                String affirmativeAction,
                                                String dismissiveAction) {
        AddManualIPDialog dialog = new AddManualIPDialog();
        Bundle args = new Bundle();
        // BaseDialogFragment reads these keys; the boolean makes the dismissive button call
        // dismiss.
        args.putString("key_dialog_title", dialogTitle);
        args.putString("key_dialog_affirmative_action", affirmativeAction);
        args.putString("key_dialog_dismissive_action", dismissiveAction);
        args.putBoolean("key_add_dialog_dismissive_action", true);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Fields are restored first because the timeout check and createContentView read them.
        BundleUtils.restoreAnnotatedFields(this, savedState);
        // A check still running when the state was saved gets a fresh timeout.
        if (checking) {
            scheduleTimeout();
        }
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        eventBus = EventBus.getDefault();
        // onCreateView can run more than once on the same instance, so registration happens only
        // when not already registered.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // The base view must exist before the content is added, since super.contentView and the
        // buttons are set up there.
        View viewRelativeLayout = super.onCreateView(inflater, container, savedState);
        View contentView = createContentView();
        super.contentView.addView(contentView);
        return viewRelativeLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        ipInput.requestFocus();
        // Enabled only for a complete valid IP while no check is running.
        affirmativeButton.setEnabled(!checking && isValidIp(ipInput.getText().toString()));
        // The handler is attached here, after the base class has created the buttons in
        // onCreateView.
        affirmativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null && ipInput != null) {
                    String ipInputText = ipInput.getText().toString();
                    if (isValidIp(ipInputText)) {
                        // The form is locked before the activity is told about the address. lastIp
                        // is then stored and the timeout started, so a result or a timeout finds
                        // the dialog in its checking state.
                        checking = true;
                        progressLayout.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.GONE);
                        affirmativeButton.setEnabled(false);
                        dismissiveButton.setEnabled(false);
                        ipInput.setEnabled(false);
                        statusMessage = null; // clear error message

                        listener.onConfirmedManualIp(ipInputText);
                        lastIp = ipInputText;

                        scheduleTimeout();

                        DialogUtils.hideSoftInput(getActivity(), ipInput);
                    } else {
                        Toast.makeText(getContext(),
                                R.string.manual_ip_invalid_ip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread. Only CMD_MANUAL_IP_CHECKED is handled, and its
     * device extra counts only if it is a UPnPDevice; otherwise null is passed on.
     */
    public void onEventMainThread(DocumentRequest request) {
        if (!(request.getModel() instanceof BusEvents.UiCommand)) {
            return;
        }
        BusEvents.UiCommand uiCommand = (BusEvents.UiCommand) request.getModel();
        switch (uiCommand) {
            case CMD_MANUAL_IP_CHECKED:
                String errorMsg = request.getExtras()
                        .getString("manual_lan_ip_check_error");
                Serializable obj = request.getExtras()
                        .getSerializable("manual_lan_ip_device_found");
                UPnPDevice device = null;
                if (obj instanceof UPnPDevice) {
                    device = (UPnPDevice) obj;
                }
                handleCheckResult(device, errorMsg);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the result of checking the entered IP. Take action on the error (if any), or
     * proceed with success workflow: store the new device in Preferences and dismiss the dialog.
     */
    public void handleCheckResult(UPnPDevice device, String errorMsg) {
        // Success needs no error key, no status already shown, a device, a non-empty network id
        // and a Wi-Fi connection. Any other case goes to showStatus, which ignores a null or empty
        // key. In that case the form stays in its checking state until a later result or the
        // timeout's "failed" arrives.
        String currentNetworkId = ServiceLocator.get(BusinessManager.class)
                .networkMonitor.getCurrentNetworkId();
        NetworkType netType = ServiceLocator.get(BusinessManager.class)
                .networkMonitor.getNetworkType();

        if (errorMsg != null || statusMessage != null ||
                (device == null) ||
                TextUtils.isEmpty(currentNetworkId) ||
                (netType != NetworkType.WiFi)) {

            showStatus(errorMsg);
        } else {
            // A device already saved for this network shows the already-added message instead of
            // being saved again.
            if (isDeviceAdded(device)) {
                showStatus("already_added");
            } else {
                // Save the new device in Preferences.
                AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
                List<UPnPDevice> customUpnp = prefs.loadManualUpnpDevices(currentNetworkId);
                // if more than 2 maunal ip ,then clear
                if (customUpnp.size() > 2) {
                    // With three saved devices the list is emptied and only the new one is stored;
                    // with two saved, the new one makes three.
                    prefs.clearManualUpnpDevices(currentNetworkId);
                    customUpnp.clear();
                }
                customUpnp.add(device);
                prefs.saveManualUpnpDevices(currentNetworkId, customUpnp);
                Toast.makeText(getContext(), getContext()
                                .getString(R.string.manual_ip_device_added),
                        Toast.LENGTH_LONG)
                        .show();
                if (listener != null) {
                    listener.onManualLanDeviceValidated(device);
                }
                // Dismissing runs onDismiss, which cancels the timer and unregisters from
                // EventBus.
                dismiss();
            }
        }
    }

    /**
     * Maps a result key to a message: "already_added" has its own text, while "failed" and any
     * other key get the no-server text. It then ends the check and re-enables the whole form.
     */
    private void showStatus(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            switch (errorMsg) {
                case "failed":
                    statusMessage = getString(R.string.manual_ip_no_server_found);
                    break;
                case "already_added":
                    statusMessage = getString(R.string.manual_ip_server_already_added);
                    break;
                default:
                    statusMessage = getString(R.string.manual_ip_no_server_found);

            }
            // Storing the current text makes the watcher keep the error visible until the user
            // edits the address.
            lastIp = ipInput.getText().toString();
            checking = false;
            progressLayout.setVisibility(View.GONE);
            affirmativeButton.setEnabled(true);
            dismissiveButton.setEnabled(true);
            ipInput.setEnabled(true);

            errorText.setVisibility(View.VISIBLE);
            errorText.setText(statusMessage);
        }
    }

    /**
     * Compares URLs, ignoring case, against the devices saved for the current network id.
     */
    private synchronized boolean isDeviceAdded(UPnPDevice device) {

        String currentNetworkId = ServiceLocator.get(BusinessManager.class)
                .networkMonitor.getCurrentNetworkId();
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        List<UPnPDevice> customUpnp = prefs.loadManualUpnpDevices(currentNetworkId);
        for (UPnPDevice upnpDevice : customUpnp) {
            if (upnpDevice.getUrl().equalsIgnoreCase(device.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the form from the restored fields, so a recreated dialog shows the same text,
     * progress or error.
     */
    protected View createContentView() {
        View dialogContentView = View.inflate(getActivity(), R.layout.manual_ip_dialog, null);
        ipInput = (EditText) dialogContentView.findViewById(R.id.ipInput);
        // shows the error message
        errorText = (TextView) dialogContentView.findViewById(R.id.error_message);
        progressLayout = (RelativeLayout) dialogContentView
                .findViewById(R.id.progress_dialog_layout);

        ipInput.setEnabled(!checking);
        ipInput.setText(lastIp);
        ipInput.selectAll();
        ipInput.requestFocus(View.FOCUS_RIGHT);
        // setText with a null lastIp leaves an empty field, so lastIp becomes an empty string
        // here.
        lastIp = ipInput.getText().toString();
        progressLayout.setVisibility(checking ? View.VISIBLE : View.GONE);
        if ((statusMessage != null) && !checking) {
            errorText.setText(statusMessage);
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
        }
        // The keyboard is shown only while the field is editable; during a check it is hidden.
        if (!checking && (ipInput != null) && ipInput.isEnabled()) {
            DialogUtils.showSoftInput(getActivity(), ipInput);
        } else {
            DialogUtils.hideSoftInput(getActivity(), ipInput);
        }

        InputFilter ipFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       android.text.Spanned dest, int dstart, int dend) {
                // The check does not depend on i, so the first pass decides. An invalid result
                // names the first inserted character in the error and returns an empty string,
                // which rejects the whole edit. A deletion has start equal to end, skips the loop
                // and is always accepted.
                for (int i = start; i < end; ++i) {
                    if (!isValidInput(source.toString(), dest.toString(), start, end, dstart,
                            dend)) {
                        if (ipInput != null) {
                            ipInput.setError(String.format(getResources()
                                            .getString(R.string.rename_invalid_char),
                                    source.charAt(i)));
                        }
                        return "";
                    } else {
                        ipInput.setError(null);
                    }
                }
                return null;
            }
        };

        InputFilter.LengthFilter ipLengthFilter = new InputFilter.LengthFilter(maxIpLength);
        // The character filter runs before the length filter.
        ipInput.setFilters(new InputFilter[] {ipFilter, ipLengthFilter});
        ipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getDialog() != null) {
                    // Empty text or the last checked address re-shows the stored status. Any other
                    // text hides the error and enables confirm only for a complete valid address.
                    boolean isSameIpAsLast = s.toString().equalsIgnoreCase(lastIp);
                    if ((s.length() <= 0) || isSameIpAsLast) {

                        if (affirmativeButton != null) {
                            errorText.setText(statusMessage);
                            errorText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        errorText.setVisibility(View.GONE);
                        if ((ipInput != null) && !TextUtils.isEmpty(ipInput.getText()) &&
                                isValidIp(ipInput.getText().toString())) {
                            if (affirmativeButton != null) {
                                affirmativeButton.setEnabled(true);
                            }
                        } else {
                            if (affirmativeButton != null) {
                                affirmativeButton.setEnabled(false);
                            }
                        }

                    }
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start,
                                          int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        return dialogContentView;
    }

    /**
     * Check if the provided input is a valid IP address. A valid IP has non-zero length, consists
     * only of characters in the valid input range, has four values, and does not begin or end
     * with ".".
     * @param ip the proposed IP address string
     * @return true if the input is a valid IP
     */
    protected boolean isValidIp(String ip) {
        return !TextUtils.isEmpty(ip) && isValidInput(ip, ip, -1, -1, -1, -1) && ip.trim().length()
                > 0 && ip.trim().split("\\.").length == 4 && !ip.trim().startsWith(".") && !ip
                .trim().endsWith(".");
    }

    /**
     * Validate that the input, after applying the change, is a partial IP of up to four
     * dot-separated groups of 1 to 3 digits, each value at most 255.
     *
     * It does not check that all four values are present (see isValidIp).
     * @return true if this input would not result in a totally invalid IP
     */
    protected boolean isValidInput(String source,
                                   String dest,
                                   int sStart,
                                   int sEnd,
                                   int dStart,
                                   int dEnd) {

        if ((source == null) && (dest == null)) {
            return false;
        }

        // compute what the string will look like after this change (assuming that it
        // will be accepted)
        if ((sStart != -1) && (sEnd != -1)) {
            // Runs only for real edit positions; isValidIp passes -1 to check the string as it is.
            // Example: dest "192.16" with dStart and dEnd at 6 and "8" typed gives "192.168".
            source = dest.substring(0, dStart) +
                    source.subSequence(sStart, sEnd) +
                    dest.substring(dEnd);
        }

        // Accepts one to four dot-separated groups of one to three digits and allows a trailing
        // dot while typing. "1.2." passes, while "1..2", "1.2.3.4.5", letters and an empty string
        // fail.
        if (!source.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
            return false;
        }

        String[] partialIpValues = source.split("\\.");
        for (int i = 0; i < partialIpValues.length; i++) {
            // The regex leaves only groups of one to three digits to parse; "192.300" passes it
            // and is rejected here.
            if (Integer.valueOf(partialIpValues[i]) > 255) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is set before the timer is cancelled, so a timeout callback already posted to
        // the UI thread sees it and does nothing.
        dismissed = true;
        synchronized (timerLock) {
            if (timer != null) {
                timer.cancel();
            }
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the RuntimeMarker fields for restoreAnnotatedFields in onCreateView.
        BundleUtils.putAnnotatedFields(this, outState);
    }

    /**
     * Schedule a 10 second timeout for the manual IP check. If no result has arrived and the
     * dialog was not dismissed, the check is reported as failed.
     */
    private void scheduleTimeout() {
        // Cancelling the previous timer leaves a single live timeout. scheduledTimer is kept so
        // the UI callback can tell whether a newer check has replaced it.
        synchronized (timerLock) {
            if (timer != null) {
                timer.cancel();
            }
            final Timer scheduledTimer = new Timer();
            timer = scheduledTimer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // time out callback
                    AppLogger.getInstance().log(Level.INFO, "manual IP dialog : wasDismissed" +
                            dismissed);
                    // Checked first on the timer thread, so nothing is posted when a status
                    // already exists or the dialog is gone.
                    if ((statusMessage == null) && !dismissed) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result, a dismissal or a newer check may have come while
                                // this waited.
                                if (!dismissed && (statusMessage == null)
                                        && (timer == scheduledTimer)) {
                                    handleCheckResult(null, "failed");
                                }
                            }
                        });
                    }
                }
            }, 10000L);
        }
    }
}
