/*
 * Collects a new folder name, hands it to the host activity, and waits for the outcome while
 * showing progress. An input filter and a text watcher check the typing, and Create is enabled
 * only for a valid name that differs from the last one tried. The click handler locks the
 * controls, calls onCreateConfirmed and starts a 10 second timeout. The outcome returns as a
 * DocumentRequest on the EventBus: an error message re-enables the form and shows the error, while
 * a null error with no earlier error closes the dialog. The marked fields go through BundleUtils
 * on save and restore, so a recreated dialog rebuilds the same state.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class CreateFolderDialog extends BaseDialogFragment{

	public static final String TAG = CreateFolderDialog.class.getSimpleName();

	protected EditText folderNameInput;

    /**
     * Holds the name recorded at the last attempt or error. The text watcher treats text equal to
     * it as unchanged.
     */
    @RuntimeMarker
    private String lastName;

    /**
     * Holds the message of the last failure and is cleared on each new attempt. While it is null,
     * a null result closes the dialog and the timeout can still fire.
     */
    @RuntimeMarker
    private String lastError;

    /**
     * True from the Create click until an error or timeout arrives. While it is true, the inputs
     * and buttons stay disabled and the progress view shows.
     */
    @RuntimeMarker
    private boolean creating = false;
    private TextView errorMessage;
    private RelativeLayout progressLayout;
    /**
     * When true, the duplicate-name check ignores letter case. Nothing in this class sets it.
     */
    protected boolean caseInsensitive;

    /**
     * Stays null unless the host activity implements the interface. In that case the Create click
     * only hides the keyboard.
     */
    private OnCreateConfirmedListener listener;

    public static CreateFolderDialog newInstance(final Context context) {
        CreateFolderDialog frag = new CreateFolderDialog();
        Bundle args = new Bundle();

        args.putString("key_dialog_title", context.getString(R.string.create_new_folder));
        args.putString("key_dialog_affirmative_action", context.getString(R.string.create));
        args.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));

        args.putBoolean("key_add_dialog_dismissive_action", true);

        frag.setArguments(args);
        return frag;
    }

    public interface OnCreateConfirmedListener {
    	public void onCreateConfirmed(String folderName);
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);

    	if (activity instanceof OnCreateConfirmedListener) {
    	    listener = (OnCreateConfirmedListener) activity;
    	}
	}

    /**
     * Guards timeoutTimer, which scheduleTimeout replaces and onDismiss cancels.
     */
    private final Object lock = new Object();
    private Timer timeoutTimer;
    /**
     * Read on the timer thread, so after a dismissal a pending timeout shows no message.
     */
    @RuntimeMarker
    private boolean wasDismissed = false;
    private EventBus eventBus;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	// Restoring comes first because the timeout check below and createContentView both read
    	// creating, lastName and lastError.
    	BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        // A request still running when the state was saved gets a fresh timeout.
        if (creating) {
            scheduleTimeout();
        }
        eventBus = EventBus.getDefault();
        // The guard keeps a repeated onCreateView on the same instance from registering it twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Show the soft keyboard when the dialog opens
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        View v = super.onCreateView(inflater, container, savedInstanceState);

        View contentPanel = createContentView();
        contentView.addView(contentPanel);

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Example: if the state is restored with creating true, both buttons start disabled. With
        // creating false and an empty field, only the dismissive button is enabled.
        affirmativeButton.setEnabled(!creating && !TextUtils.isEmpty(folderNameInput.getText().toString()));
        dismissiveButton.setEnabled(!creating);

        folderNameInput.requestFocus();
        DialogUtils.showSoftInput(getActivity(),folderNameInput);


        affirmativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
                // lastError is cleared before the callback, so a null result for this attempt
                // counts as success in showError.
                if(listener != null && folderNameInput != null){
                    creating = true;
                    progressLayout.setVisibility(View.VISIBLE);
                    errorMessage.setVisibility(View.GONE);
                    affirmativeButton.setEnabled(false);
                    dismissiveButton.setEnabled(false);
                    folderNameInput.setEnabled(false);

                    lastError = null;
                    listener.onCreateConfirmed(folderNameInput.getText().toString());
                    // Recorded after the callback, so the watcher later treats the name just tried
                    // as unchanged.
                    lastName = folderNameInput.getText().toString();

                    scheduleTimeout();
                }
                DialogUtils.hideSoftInput(getActivity(), folderNameInput);
            }
        });
    }

    /** Handles bus events and shows folder creation errors. */
    public void onEventMainThread(DocumentRequest event) {
        // Events whose model is not a UiCommand are ignored, and only CMD_CREATE_FOLDER_ERROR is
        // acted on.
        if (!(event.getModel() instanceof BusEvents.UiCommand))
            return;
        BusEvents.UiCommand cmd = (BusEvents.UiCommand) event.getModel();
        switch (cmd) {
            case CMD_CREATE_FOLDER_ERROR:
                // The error text sits in the extras under a key taken from a string resource, and
                // it may be null.
                String error = event.getExtras().getString(getString(R.string.param_folder_creation_error));
                showError(error);
                break;

            default:
                break;
        }
    }

    /**
     * There are three cases. A null error with no earlier error means success and dismisses the
     * dialog. A non-null error ends the attempt, records it and re-enables the form. A null error
     * after an earlier error changes nothing.
     */
    public void showError(String error) {
        if (error == null && lastError == null) {
            dismiss();
        } else if (error != null) {
            lastError = error;
            lastName = folderNameInput.getText().toString();
            creating = false;
            progressLayout.setVisibility(View.GONE);
            dismissiveButton.setEnabled(true);
            affirmativeButton.setEnabled(true);
            folderNameInput.setEnabled(true);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(lastError);
        }
    }

    protected View createContentView() {
        final View v = View.inflate(getActivity(), R.layout.create_folder_dialog, null);
        folderNameInput = (EditText) v.findViewById(R.id.fileNameInput);
        errorMessage = (TextView) v.findViewById(R.id.error_message);

        progressLayout = (RelativeLayout) v.findViewById(R.id.progress_dialog_layout);
        folderNameInput.setHint(R.string.folder_name_hint);
        folderNameInput.setEnabled(!creating);
        // Restores the last name and selects all of it, so typing replaces it.
        folderNameInput.setText(lastName);
        folderNameInput.selectAll();
        if (!creating) {
            folderNameInput.requestFocus(View.FOCUS_RIGHT);
        }

        // Reads the field back so lastName matches what is shown; a null lastName becomes an empty
        // string.
        lastName = folderNameInput.getText().toString();

        // Progress and error visibility are rebuilt from the restored flags, so a running attempt
        // shows progress and hides any old error.
        progressLayout.setVisibility(creating ? View.VISIBLE : View.GONE);

        if (lastError != null && !creating) {
            errorMessage.setText(lastError);
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            errorMessage.setVisibility(View.GONE);
        }

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(final CharSequence source,
                            final int start, final int end, final Spanned dest,
                            final int dstart, final int dend) {

                // The check does not depend on i, so any rejection happens at i == start.
                // Returning an empty string drops the whole insertion, and the error names its
                // first character. Returning null accepts the input as typed.
                for (int i = start; i < end; ++i) {
                    // Checks that new name being displayed is valid.
                    if (!DialogUtils.isValidFileName(source.toString(), dest.toString())) {
                        String newMsg = getResources().getString(R.string.rename_invalid_char);

                        if(folderNameInput != null){
                            folderNameInput.setError(String.format(newMsg, source.charAt(i)));
                        }

                        return "";
                    }

                    folderNameInput.setError(null);
                }
                return null;
            }
        };

        // Runs after the character filter and caps the name at 127 characters.
        InputFilter length = new InputFilter.LengthFilter(127);

        folderNameInput.setFilters(new InputFilter[]{filter, length});
        folderNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start,
                            final int before, final int count) {
                // The watcher acts only while the dialog exists.
                if (CreateFolderDialog.this.getDialog() != null) {
                    boolean duplicateName;
                    // Example: with lastName "Photos", typing "photos" counts as the same name
                    // only when caseInsensitive is true.
                    if (caseInsensitive) {
                        duplicateName = s.toString().equalsIgnoreCase(lastName);
                    } else {
                        duplicateName = s.toString().equals(lastName);
                    }
                    // New non-empty text hides the error and enables Create only if the validator
                    // accepts the whole name. Unchanged non-empty text leaves the buttons as they
                    // are. Empty text disables Create and shows the last error again.
                    if (s.length() > 0 && !duplicateName) {
                        errorMessage.setVisibility(View.GONE);
                        if (folderNameInput != null
                                        && !TextUtils
                                                        .isEmpty(folderNameInput.getText())
                                        && DialogUtils.isValidFileName(folderNameInput.getText().toString())) {
                            if(affirmativeButton != null){
                                affirmativeButton.setEnabled(true);
                            }
                        } else {
                            if(affirmativeButton != null){
                                affirmativeButton.setEnabled(false);
                            }
                        }
                    } else if (s.length() > 0) {
                        // Name is unchanged, nothing to do.
                    } else {
                        if(affirmativeButton != null){
                            affirmativeButton.setEnabled(false);
                            errorMessage.setText(lastError);
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                            final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // do nothing
            }
        });

        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Set before the timer is cancelled, so a task that is already running sees it and shows
        // nothing.
        wasDismissed = true;
        synchronized (lock) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
        }
        // Matches the registration in onCreateView, so no further results reach a closed dialog.
        if(eventBus.isRegistered(this)){
            eventBus.unregister(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
                    super.onSaveInstanceState(outState);
                    // Writes the marked fields to the saved state; onCreateView reads them back
                    // through restoreAnnotatedFields.
                    BundleUtils.putAnnotatedFields(this, outState);
    }

    /**
     * Only the latest attempt has a live timer. After 10000 ms on the timer's own thread, the
     * timeout message is shown on the UI thread if no error arrived and the dialog is open. A
     * success does not cancel the timer; dismissal cancels it and the dismissed flag stops it.
     */
    private void scheduleTimeout() {
        // This lock pairs with the one in onDismiss, so a cancel there and a replacement here
        // cannot interleave.
        synchronized (lock) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppLogger.getInstance().log(Level.INFO, "createFolder: wasDismissed" + wasDismissed);
                    // Checked first on the timer thread, so nothing is posted when an error has
                    // already arrived or the dialog is closed.
                    if (lastError == null && !wasDismissed) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result or a dismissal may have come while this waited.
                                if (lastError == null && !wasDismissed)
                                    showError(getString(R.string.server_timed_out));
                            }
                        });
                    }
                }
            }, 10000);
        }
    }

}
