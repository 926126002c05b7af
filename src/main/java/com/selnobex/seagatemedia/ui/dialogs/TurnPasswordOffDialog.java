/*
 * Asks for the current password to turn password protection off, and passes it on to
 * DisconnectingDialog. onCreateView adds the password field and its error label and asks for the
 * soft keyboard. onStart wires the listeners and shows the keyboard. A text watcher keeps OK
 * enabled only while MediaUtils2.isAlphanumeric accepts the input with argument 8. OK opens
 * DisconnectingDialog with the TURN_PASSWORD_OFF code and the typed text.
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
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.display.AccountAction;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class TurnPasswordOffDialog extends ActionDialogFragment {

    public static final String TAG = "l";

    public static TurnPasswordOffDialog newInstance(Context context) {

        TurnPasswordOffDialog dialogFragment = new TurnPasswordOffDialog();

        Bundle args = new Bundle();
        args.putString("key_dialog_title", context.getString(R.string.settings_seagate_turn_off_password));
        args.putString("key_dialog_affirmative_action", context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));

        args.putBoolean("key_add_dialog_dismissive_action", true);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private TextView passwordErrorTextView;
    private EditText passwordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);

        // getDialog() is used before super.onCreateView, so the dialog window must already exist
        // when onCreateView runs.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View customView = inflater.inflate(R.layout.turn_password_off, null);

        passwordEditText = (EditText) customView.findViewById(R.id.enter_password);
        passwordErrorTextView = (TextView) customView.findViewById(R.id.password_error_message);
        contentView.addView(customView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        setupListeners();
        // The keyboard is requested only after setupListeners, once the field and its watcher are
        // ready.
        DialogUtils.showSoftInput(getActivity(), passwordEditText);
    }

    public void setupListeners() {
        // OK starts disabled, so it stays off until a validation pass enables it.
        affirmativeActionBtn.setEnabled(false);

        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new DisconnectingDialog is shown on top, and this dialog is not dismissed
                // here. It stays open underneath.
                DisconnectingDialog.newInstance(getActivity(), AccountAction.TURN_PASSWORD_OFF.getCode(),
                        passwordEditText.getText().toString()).show(getActivity().getFragmentManager(), DisconnectingDialog.TAG);
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is validated, not just the changed part (s, start,
                // count). The button follows that result directly.
                boolean b = MediaUtils2.isAlphanumeric(passwordEditText.getText().toString(),8);
                affirmativeActionBtn.setEnabled(b);
                // The error text appears only for a non-empty, rejected entry, so an empty field
                // shows no error even when OK is disabled.
                if (!b && !TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    passwordErrorTextView.setText(R.string.pwd_error);
                } else {
                    passwordErrorTextView.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Re-setting the text re-runs the validation above
        if (!TextUtils.isEmpty(passwordEditText.getText())) {
            // Without this re-run, text kept from a previous start would sit next to the OK button
            // that setupListeners has just disabled.
            passwordEditText.setText(passwordEditText.getText());
        }

    }

}
