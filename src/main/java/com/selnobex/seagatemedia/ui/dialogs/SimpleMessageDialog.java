package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

/**
 * A dialog used for disaply arbitrary messages. Dialog has no affirmation
 * action
 */
public class SimpleMessageDialog extends ActionDialogFragment {

    public static final String TAG = "g";

    /**
     * Returns a new instance of {@link SimpleMessageDialog}
     * 
     * @param message The string to display to the user
     * @param dismissAction The string to use as the dismiss action
     * 
     * @return A new instance of {@link SimpleMessageDialog}
     */
    public static SimpleMessageDialog newInstance(String message, String dismissAction) {

        // No title is stored in the arguments, and onCreateView hides the title view, so only the
        // message and a dismiss button appear.
        SimpleMessageDialog dialogFragment = new SimpleMessageDialog();

        Bundle args = new Bundle();
        args.putString("key_extra_message", message);
        args.putString("key_dialog_dismissive_action", dismissAction);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // A missing message leaves the text view empty.
        final String message = getArguments().getString("key_extra_message");

        titleTextView.setVisibility(View.GONE);

        TextView contentTextView = (TextView) inflater.inflate(R.layout.dialog_content_text_view, container);
        contentTextView.setText(message);

        // Only the dismiss button stays; it closes the dialog and reports nothing.
        affirmativeActionBtn.setVisibility(View.GONE);
        dismissiveActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.addView(contentTextView);

        return rootView;
    }
}
