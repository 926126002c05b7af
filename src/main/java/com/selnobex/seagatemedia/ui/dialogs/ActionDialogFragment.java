/*
 * Base dialog fragment that inflates a shared layout with a title, a content container and two
 * action buttons, then fills the title and button labels from its arguments bundle. Subclasses
 * call super.onCreateView first so the protected view fields are bound, then add their own views
 * to contentView and wire button listeners. The arguments bundle is the only input, and the key
 * constants are shared so that subclass factories write the same entries this class reads.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public  class ActionDialogFragment extends DialogFragment {

    /**
     * Argument keys shared with subclass factories; a key that is absent yields a null string or
     * the given boolean default.
     */
    protected static final String KEY_DIALOG_TITLE = "key_dialog_title";
    protected static final String KEY_DIALOG_DISMISSIVE_ACTION = "key_dialog_dismissive_action";
    protected static final String KEY_DIALOG_AFFIRMATIVE_ACTION = "key_dialog_affirmative_action";
    protected static final String KEY_DIALOG_ADD_DISMISSIVE_ACTION = "key_add_dialog_dismissive_action";
    protected static final String ITEMS_RESTORED = "items_restored";

    /**
     * Bound in onCreateView and null until then, so subclasses may use them only after calling
     * super.onCreateView.
     */
    protected TextView titleTextView;
    protected LinearLayout contentView;
    protected RelativeLayout actionsWrapperLayout;
    protected Button affirmativeActionBtn;
    protected Button dismissiveActionBtn;
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.base_dialog_view, container, false);
        // getDialog() is null when the fragment is embedded instead of shown as a dialog. The
        // no-title feature has to be requested before the dialog's content view is set, so it is
        // done during view creation.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            //resize the dialog when the soft-input window is shown
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        titleTextView = (TextView) rootView.findViewById(R.id.title_dialog);
        contentView = (LinearLayout) rootView.findViewById(R.id.dialog_content);
        actionsWrapperLayout = (RelativeLayout) rootView.findViewById(R.id.actions_wrapper_layout);
        affirmativeActionBtn = (Button) rootView.findViewById(R.id.btn_affirmative);
        dismissiveActionBtn = (Button) rootView.findViewById(R.id.btn_dismissive);

        // With no arguments, the views keep the text from the layout and no listener is attached.
        if (getArguments() != null) {
            String title = getArguments().getString(KEY_DIALOG_TITLE);
            String dismissiveAction = getArguments().getString(KEY_DIALOG_DISMISSIVE_ACTION);
            String affirmativeAction = getArguments().getString(KEY_DIALOG_AFFIRMATIVE_ACTION);
            boolean addDismissiveAction = getArguments().getBoolean(KEY_DIALOG_ADD_DISMISSIVE_ACTION, false);

            titleTextView.setText(title);
            affirmativeActionBtn.setText(affirmativeAction);
            dismissiveActionBtn.setText(dismissiveAction);

            // The dismissive button closes the dialog here only when the flag is true; otherwise
            // it has no listener until a subclass sets one.
            if (addDismissiveAction) {
                dismissiveActionBtn.setOnClickListener(new View.OnClickListener() {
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
     * The cast holds only if the root of base_dialog_view is a RelativeLayout; before onCreateView
     * this returns null.
     */
    public RelativeLayout getRootView() {
        return (RelativeLayout) rootView;
    }
}
