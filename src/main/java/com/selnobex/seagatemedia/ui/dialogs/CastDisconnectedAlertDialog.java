package com.selnobex.seagatemedia.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

/**
 * Dialog shown when casting fails, optionally asking the user to update
 * Google Play services.
 */
public class CastDisconnectedAlertDialog extends BaseDialogFragment {

    /**
     * Shows either a Play services update prompt with a store link, or a plain cast error that the
     * button simply closes.
     */
    public static final String TAG = CastDisconnectedAlertDialog.class.getSimpleName();

    /** TextView containing message to be displayed to the user. */
    private TextView messageView;
    /**
     * This holds the value from the most recent newInstance call. Each instance, including one
     * recreated by the framework, reads its own value from the arguments.
     */
    private static boolean playServicesUpdateNeeded;

    /**
     * Creates, and returns instance of {@link CastDisconnectedAlertDialog}
     * 
     * @param context
     *            context to obtain strings to be displayed in the dialog.
     * @param playServicesUpdateNeeded  if true update message will be shown, 
     *        otherwise warning that streaming could not begin
     * @return Instance of {@link CastDisconnectedAlertDialog}
     */
    public static CastDisconnectedAlertDialog newInstance(final Context context,
                        boolean playServicesUpdateNeeded) {
        CastDisconnectedAlertDialog frag = new CastDisconnectedAlertDialog();
        Bundle args = new Bundle();
        CastDisconnectedAlertDialog.playServicesUpdateNeeded = playServicesUpdateNeeded;
        args.putBoolean("key_play_services_update_needed", playServicesUpdateNeeded);
        args.putString("key_dialog_title", context.getString(R.string.cast_error_title));
        args.putString("key_dialog_affirmative_action", context.getString(R.string.ok));
        args.putBoolean("key_add_dialog_dismissive_action", false);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                    final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        View contentPanel = inflater.inflate(R.layout.dialog_content_text_view, null);
        messageView = (TextView) contentPanel.findViewById(R.id.dialog_content_text_view);

        contentView.addView(contentPanel);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The update branch replaces the button's handler without dismissing, so the dialog stays
        // open after the store is launched.
        boolean playServicesUpdateNeeded = getArguments() != null
                && getArguments().getBoolean("key_play_services_update_needed", false);
        if ( playServicesUpdateNeeded ) {
            messageView.setText(getString(R.string.google_play_services_update_dialog));
            affirmativeButton.setText(getString(R.string.update));
            affirmativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://"
                                                            + "play.google.com/store/apps/details?id=com.google.android.gms&hl=en")));
                    } catch (ActivityNotFoundException anf) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("https://"
                                                            + "play.google.com/store/apps/details?id=com.google.android.gms&hl=en")));
                    }
                }
            });
        } else {
            // Here the button only closes the dialog.
            messageView.setText(getString(R.string.error_attempting_cast));
            affirmativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    CastDisconnectedAlertDialog.this.dismiss();
                }
            });
        }

    }
}
