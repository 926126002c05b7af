/*
 * Common frame for the app's dialogs. onCreateView inflates a layout holding a title, a content
 * container and two action buttons, removes the window title, and fills the title and button
 * labels from the arguments bundle. Subclasses call super.onCreateView first, then add their own
 * views to contentView and attach their own affirmative click handler. The protected view fields
 * stay null until that call.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class BaseDialogFragment extends DialogFragment {

    protected View rootView;

    protected TextView titleView;

    protected LinearLayout contentView;

    protected RelativeLayout actionsWrapper;

    protected Button dismissiveButton;

    protected Button affirmativeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        rootView = inflater.inflate(R.layout.base_dialog_view, container);
        // Must run before DialogFragment sets the dialog's content, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleView = (TextView) rootView.findViewById(R.id.title_dialog);
        contentView = (LinearLayout) rootView.findViewById(R.id.dialog_content);
        affirmativeButton = (Button) rootView.findViewById(R.id.btn_affirmative);
        actionsWrapper = (RelativeLayout) rootView.findViewById(R.id.actions_wrapper_layout);
        dismissiveButton = (Button) rootView.findViewById(R.id.btn_dismissive);
        // Without arguments, the title and labels keep their layout values and the dismissive
        // button gets no handler.
        if (getArguments() != null) {
            String dialogTitle = getArguments().getString("key_dialog_title");
            String dismissiveAction = getArguments()
                    .getString("key_dialog_dismissive_action");
            String affirmativeAction = getArguments().getString("key_dialog_affirmative_action");
            // A missing flag reads as false, which leaves the dismissive button without a click
            // handler.
            boolean dismissive = getArguments().getBoolean("key_add_dialog_dismissive_action", false);
            titleView.setText(dialogTitle);
            affirmativeButton.setText(affirmativeAction);
            dismissiveButton.setText(dismissiveAction);
            if (dismissive) {
                dismissiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

            }
        }
        return rootView;
    }

    /**
     * Looks the layout up on each call and needs onCreateView to have run, since rootView is null
     * before that.
     */
    public RelativeLayout getDialogLayout() {
        return (RelativeLayout) rootView.findViewById(R.id.base_dialog_relative_layout);
    }
}
