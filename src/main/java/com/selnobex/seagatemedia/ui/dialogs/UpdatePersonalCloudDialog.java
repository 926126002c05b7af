/*
 * Shows an update message for the personal cloud with a single affirmative button that closes it.
 * newInstance stores only the title and the affirmative label. onCreateView builds the whole
 * content and the listener in one pass, with no onStart step.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

/**
 * Dialog for updating personal cloud
 */
public class UpdatePersonalCloudDialog extends ActionDialogFragment {

    public static final String TAG = "o";

    public static UpdatePersonalCloudDialog newInstance(final String title, final String affirmativeAction) {

        UpdatePersonalCloudDialog dialogFragment = new UpdatePersonalCloudDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_affirmative_action", affirmativeAction);
        // No dismissive label or flag is stored, and the dismissive button is hidden below.
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        TextView contentTextView = (TextView) inflater.inflate(R.layout.dialog_content_text_view, container);
        // The message text comes from a fixed resource, not from the arguments.
        contentTextView.setText(R.string.update_personal_cloud_message);
        dismissiveActionBtn.setVisibility(View.GONE);

        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The affirmative action only dismisses. The update step itself runs nowhere in
                // this dialog.
                dismiss();
            }
        });

        contentView.addView(contentTextView);
        return rootView;
    }
}
