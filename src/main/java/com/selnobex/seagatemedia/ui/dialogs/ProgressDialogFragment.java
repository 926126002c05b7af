/*
 * Wraps a platform ProgressDialog in a DialogFragment so that a message from the arguments is
 * shown and the user can't cancel it; only code can close it.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Non-cancelable dialog showing a progress message
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = "j";

    public static ProgressDialogFragment newInstance(String content) {

        ProgressDialogFragment dialogFragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("content", content);
        dialogFragment.setArguments(args);

        return dialogFragment;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The message comes from the arguments, so it is restored when the fragment is recreated.
        final String content = getArguments().getString("content");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // The fragment's own cancelable flag is set as well as the dialog's, because
        // DialogFragment applies its own setting to the dialog it hosts.
        setCancelable(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);

        dialog.setMessage(content);

        return dialog;
    }

}
