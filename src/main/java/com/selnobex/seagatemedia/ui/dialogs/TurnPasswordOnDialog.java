/*
 * Collects a new password and its confirmation, then passes the confirmed value on to
 * DisconnectingDialog to turn password protection on. newInstance takes the title from the caller.
 * Two text watchers coordinate the fields: changing the password clears the confirmation and
 * disables OK. OK is enabled only when a non-empty confirmation passes MediaUtils2.isAlphanumeric
 * with argument 8 and equals the password. OK opens DisconnectingDialog with the TURN_PASSWORD_ON
 * code and then dismisses this dialog.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.display.AccountAction;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class TurnPasswordOnDialog extends ActionDialogFragment {

    public static final String TAG = "m";

    public static TurnPasswordOnDialog newInstance(Context context, String title) {

        TurnPasswordOnDialog dialogFragment = new TurnPasswordOnDialog();

        Bundle args = new Bundle();
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_affirmative_action", context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));

        args.putBoolean("key_add_dialog_dismissive_action", true);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private Spinner securitySpinner;
    private EditText passwordEditText;
    private TextView firstErrorTextView;
    private TextView secondErrorTextView;
    private EditText confirmPasswordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        // Sets the soft input mode before the base view is built. This needs the dialog window to
        // exist already.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View customView = inflater.inflate(R.layout.turn_password_on, null);

        securitySpinner = (Spinner) customView.findViewById(R.id.apSecurity);
        passwordEditText = (EditText) customView.findViewById(R.id.password);
        firstErrorTextView = (TextView) customView.findViewById(R.id.first_error_message);
        secondErrorTextView = (TextView) customView.findViewById(R.id.second_error_message);
        confirmPasswordEditText = (EditText) customView.findViewById(R.id.confirm_password);

        contentView.addView(customView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        setupListeners();
        DialogUtils.showSoftInput(getActivity(), passwordEditText);
    }

    public void setupListeners() {
        // OK starts disabled. Only the confirmation watcher ever enables it.
        affirmativeActionBtn.setEnabled(false);
        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text is sent, which equals the password whenever OK is enabled.
                DisconnectingDialog.newInstance(getActivity(), AccountAction.TURN_PASSWORD_ON.getCode(),
                        confirmPasswordEditText.getText().toString()).show(getActivity().getFragmentManager(), DisconnectingDialog.TAG);
                dismiss();
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves to the confirmation field and back to the password field at the end.
                // The nested confirmation watcher fired by setText("") below also moves focus, so
                // the final call leaves the cursor in the password field.
                confirmPasswordEditText.requestFocus();

                boolean b = MediaUtils2.isAlphanumeric(passwordEditText.getText().toString(), 8);
                if (!b) {
                    firstErrorTextView.setText(R.string.pwd_error);
                } else if (b) {
                    firstErrorTextView.setText("");
                }

                // Any edit to the password voids an earlier confirmation. For example, after
                // "pass1234" has been typed twice and OK enabled, changing the password empties
                // the confirmation field, clears its error and disables OK.
                if (!TextUtils.isEmpty(confirmPasswordEditText.getText().toString())) {
                    confirmPasswordEditText.setText("");
                    secondErrorTextView.setText("");
                    affirmativeActionBtn.setEnabled(false);
                }

                // For an empty password, this clears any error set above, so a blank field shows
                // no message.
                if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    secondErrorTextView.setText("");
                    firstErrorTextView.setText("");
                }

                passwordEditText.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEditText.requestFocus();
                // The confirmation is checked in order: first MediaUtils2.isAlphanumeric, then
                // equality with the password. Only a non-empty value that passes both enables OK.
                boolean b = MediaUtils2.isAlphanumeric(confirmPasswordEditText.getText().toString(), 8);
                if (!TextUtils.isEmpty(confirmPasswordEditText.getText().toString())) {
                    if (!b) {
                        secondErrorTextView.setText(R.string.pwd_error);
                        affirmativeActionBtn.setEnabled(false);
                    } else if (!confirmPasswordEditText.getText().toString()
                            .equals(passwordEditText.getText().toString())) {
                        secondErrorTextView.setText(R.string.pwds_dont_match);
                        affirmativeActionBtn.setEnabled(false);
                    } else {
                        secondErrorTextView.setText("");
                        affirmativeActionBtn.setEnabled(true);
                    }
                } else {
                    // An empty confirmation clears its error but leaves OK in its current state.
                    // The password watcher has already disabled OK when it emptied this field.
                    secondErrorTextView.setText("");
                }

                confirmPasswordEditText.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Re-setting the text re-runs the validation above
        if (TextUtils.isEmpty(confirmPasswordEditText.getText()) && !TextUtils.isEmpty(passwordEditText.getText())) {
            // Only the password is re-set when the confirmation is empty. Re-setting the password
            // while the confirmation holds text would trigger the password watcher and wipe the
            // confirmation, so in that case only the confirmation is re-set.
            passwordEditText.setText(passwordEditText.getText());
        } else if (!TextUtils.isEmpty(confirmPasswordEditText.getText())) {
            confirmPasswordEditText.setText(confirmPasswordEditText.getText());
        }

    }

}
