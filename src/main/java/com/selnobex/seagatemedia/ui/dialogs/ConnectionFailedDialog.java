/*
 * Shows a fixed "connection failed" notice whose only button closes it. newInstance packs the
 * title and button labels into the fragment arguments, and showOn builds the dialog and shows it
 * on a given activity. onCreateView adds a text view below the base layout. onStart fills that
 * text view, hides the dismissive button and makes the affirmative button dismiss the dialog.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;

public class ConnectionFailedDialog extends ActionDialogFragment {

    public static final String TAG = "p";

    /**
     * Does nothing when activity is null, so callers may pass a possibly detached activity without
     * checking it first.
     */
    public static void showOn(Activity activity) {
        if (activity != null) {
            ConnectionFailedDialog dialog = ConnectionFailedDialog.newInstance(activity);
            dialog.show(activity.getFragmentManager(), TAG);
        }
    }

    public static ConnectionFailedDialog newInstance(Context context) {

        ConnectionFailedDialog dialogFragment = new ConnectionFailedDialog();

        Bundle args = new Bundle();
        args.putString("key_dialog_title", context.getString(R.string.connection_failed));
        args.putString("key_dialog_affirmative_action", context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));

        // The dismissive label is stored but flagged off, and onStart also hides that button, so
        // the user sees a single OK button.
        args.putBoolean("key_add_dialog_dismissive_action", false);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private TextView contentTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Annotated fields are restored before the base view is built, so values saved across
        // recreation are in place first.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent and then added to contentView, which is only used after
        // super.onCreateView has returned.
        View customView = inflater.inflate(R.layout.dialog_content_text_view, null);
        contentTextView = (TextView) customView.findViewById(R.id.dialog_content_text_view);
        contentView.addView(customView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        contentTextView.setText(getString(R.string.settings_general_turnOnPass_popup_reenter_pass));
        // This runs on every onStart, so the dismissive button stays hidden each time the dialog
        // is shown again.
        dismissiveActionBtn.setVisibility(View.GONE);

        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
