/*
 * Shows a fixed reset-device message with a single OK button that closes it. onCreateView adds a
 * text view below the base layout. onStart sets the message, hides the dismissive button and makes
 * OK dismiss. No action runs beyond closing the dialog.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class ResetDeviceDialog extends ActionDialogFragment {

    public static final String TAG = "i";

    public static ResetDeviceDialog newInstance(Context context) {

        ResetDeviceDialog dialogFragment = new ResetDeviceDialog();

        Bundle args = new Bundle();
        args.putString("key_dialog_title", context.getString(R.string.reset_device_title));
        args.putString("key_dialog_affirmative_action", context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private TextView contentTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Unlike the other dialogs in this package, no annotated fields are restored before the
        // base view is built.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View customView = inflater.inflate(R.layout.dialog_content_text_view, null);
        contentTextView = (TextView) customView.findViewById(R.id.dialog_content_text_view);
        contentView.addView(customView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        contentTextView.setText(getString(R.string.reset_device_message));
        // A Cancel label is stored in newInstance, but the button is hidden here on every start.
        dismissiveActionBtn.setVisibility(View.GONE);

        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
