/*
 * Shows a warning about the current connection type with OK as the only visible button. The cancel
 * label is stored, but onStart hides the dismissive button. Pressing OK turns the pass-through
 * warning off in BusinessManager's notification center and closes the dialog. messageView must
 * exist from onCreateView before onStart sets its text.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Shows a warning message for the connection type.
 */
public class PassThroughWarningDialog extends BaseDialogFragment {

    public static final String TAG = PassThroughWarningDialog.class.getSimpleName();

    private TextView messageView;

    public static PassThroughWarningDialog newInstance(Context context) {
        PassThroughWarningDialog dialog = new PassThroughWarningDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title",
                context.getString(R.string.connection_warning_title));
        args.putString("key_dialog_affirmative_action",
                context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action",
                context.getString(R.string.cancel));

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // super.onCreateView runs first so the inherited contentView exists before the text layout
        // is added to it.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.dialog_content_text_view, null);
        messageView = (TextView) layout.findViewById(R.id.dialog_content_text_view);
        contentView.addView(layout);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fixed message, set again on every start.
        messageView.setText(getString(R.string.connection_warning_message));
        // Hidden on each start, so the cancel label passed in newInstance never appears and OK is
        // the only button path.
        dismissiveButton.setVisibility(View.GONE);

        affirmativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // save "do not show warning" state here
                BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                // Acknowledging turns the warning off through notificationCenter. Nothing in this
                // dialog turns it back on.
                businessManager.notificationCenter.setPassThroughWarningEnabled(false);

                // Dismissal follows the settings change, so the warning is already off by the time
                // the dialog closes.
                dismiss();
            }
        });

    }

}
