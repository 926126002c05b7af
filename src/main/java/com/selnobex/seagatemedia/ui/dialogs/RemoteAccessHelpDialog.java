/*
 * Shows help for remote access sign-in: a cancel button and two text links that each open a web
 * page in whatever app handles the view intent. The affirmative button is hidden, so dismissing is
 * the only button action.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;

public class RemoteAccessHelpDialog extends BaseDialogFragment {
    public static final String TAG = "RemoteAccessHelpDialog";

    private TextView helpPageView;
    private TextView forgotPasswordView;

    public static RemoteAccessHelpDialog newInstance(Context context) {
        RemoteAccessHelpDialog dialog = new RemoteAccessHelpDialog();
        Bundle bundle = new Bundle();
        bundle.putString("key_dialog_title", context.getString(R.string.remote_access_help_title));
        bundle.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));
        // Marks the dismissive button as one to add, while the affirmative button is hidden in
        // onCreateView.
        bundle.putBoolean("key_add_dialog_dismissive_action", true);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        BundleUtils.restoreAnnotatedFields(this, savedBundle);
        View view = super.onCreateView(inflater, container, savedBundle);
        View contentView = inflater.inflate(R.layout.remote_help_dialog, null);

        forgotPasswordView = (TextView) contentView.findViewById(R.id.remote_forgot_password);
        helpPageView = (TextView) contentView.findViewById(R.id.remote_help_page);

        this.contentView.addView(contentView);
        // The affirmative button is removed from the layout, not just made invisible.
        this.affirmativeButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        forgotPasswordView.setText(R.string.remote_access_forgot_password);
        helpPageView.setText(R.string.remote_access_help_singing_in);
        // The texts and click handlers are set in onStart, after onCreateView has found both
        // views.
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("https://webaccess.vendor.example/#/forgot-password");
            }
        });
        helpPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("https://www.vendor.example/manuals/network-storage/personal-cloud/passwords/#resetting-a-forgotten-password");
            }
        });
    }

    /**
     * Hands the address to the system as an ACTION_VIEW intent, so the app that handles web
     * addresses opens the page.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
