/*
 * Asks the user to confirm logging out, with the title, button labels and message all supplied by
 * the caller. newInstance puts these values in the fragment arguments. onCreateView adds a text
 * view to the base dialog's content area. onStart fills that view with the message and, when a
 * listener was set, installs the caller's click listener on the affirmative button.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;

/** Modal dialog asking the user if they wish to log out. */

public class CloudLogoutDialog extends BaseDialogFragment {
    public static final String TAG = CloudLogoutDialog.class.getSimpleName();

    /**
     * Inflated in onCreateView and filled in onStart.
     */
    private TextView messageView;
    /**
     * Not saved with the instance state, so a dialog recreated by the framework has none until
     * setPositiveClickListener is called again. Until then the affirmative button keeps what the
     * base dialog gave it.
     */
    private View.OnClickListener positiveClickListener;

    /**
     * Creates and returns instance of {@link CloudLogoutDialog}
     *
     * @return Instance of {@link CloudLogoutDialog}
     */
    public static CloudLogoutDialog newInstance(String title, String affirmativeText, String dismissiveText,
                                                String message) {
        CloudLogoutDialog frag = new CloudLogoutDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_affirmative_action", affirmativeText);
        args.putString("key_dialog_dismissive_action", dismissiveText);
        args.putString("key_msg", message);
        args.putBoolean("key_add_dialog_dismissive_action", true);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        View contentPanel = inflater.inflate(R.layout.dialog_content_text_view, null);
        messageView = (TextView) contentPanel.findViewById(R.id.dialog_content_text_view);

        contentView.addView(contentPanel);

        return v;
    }

    /**
     * Call this before the dialog starts, because the listener is only installed in onStart.
     */
    public void setPositiveClickListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(positiveClickListener != null){
            affirmativeButton.setOnClickListener(positiveClickListener);
        }

        // A missing message shows as empty text.
        String message = getArguments().getString("key_msg", "");
        messageView.setText(message);
    }

}
