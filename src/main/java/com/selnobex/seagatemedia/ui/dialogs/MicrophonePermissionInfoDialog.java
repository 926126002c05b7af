/*
 * Builds an alert that explains why microphone access is needed and offers to open the app's
 * settings. The title, header and message template come from the arguments. The template is filled
 * with the microphone group's label from PermissionManager, and the shown text is the header, a
 * blank line, then the filled message. Settings opens app settings for all permission groups when
 * the host is a running AppCompatActivity and then dismisses; Cancel only dismisses. It extends
 * the support DialogFragment directly and builds a platform AlertDialog.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class MicrophonePermissionInfoDialog extends DialogFragment {

    public static final String TAG = MicrophonePermissionInfoDialog.class.getSimpleName();

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_HEADER = "key_header";
    private static final String KEY_MESSAGE_MICROPHONE = "key_message_microphone";

    private String title;
    private String header;
    private String message;

    public static MicrophonePermissionInfoDialog newInstance(String title, String header,
                                                             String message) {
        MicrophonePermissionInfoDialog dialog = new MicrophonePermissionInfoDialog();

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_HEADER, header);
        args.putString(KEY_MESSAGE_MICROPHONE, message);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);

        if (getArguments() != null) {
            // Missing keys fall back to empty strings.
            title = getArguments().getString(KEY_TITLE, "");
            header = getArguments().getString(KEY_HEADER, "");
            message = getArguments().getString(KEY_MESSAGE_MICROPHONE, "");
        }

        dialog.setTitle(title);

        PermissionManager monitor = ServiceLocator.get(PermissionManager.class);

        // The template's specifier takes the group label; for example, a template "Allow %s
        // access" with label "Microphone" gives "Allow Microphone access".
        String messageBody = String.format(message, monitor.getGroupLabel(PermissionGroup.MICROPHONE, getContext()));
        // Two platform line separators put a blank line between the header and the body.
        String newLine = System.getProperty("line.separator");

        dialog.setMessage(header + newLine + newLine + messageBody);

        dialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();

                // Settings are not opened when the activity is absent, finishing or not an
                // AppCompatActivity, but the dialog is still dismissed.
                if (activity != null && activity instanceof AppCompatActivity
                        && !activity.isFinishing()) {
                    PermissionManager permissionManager =
                            ServiceLocator.get(PermissionManager.class);
                    // Passes every permission group, not only the microphone group.
                    permissionManager.openAppSettings((AppCompatActivity) activity,
                            PermissionGroup.getAll());
                }

                dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        AlertDialog dlg = dialog.create();
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }
}
