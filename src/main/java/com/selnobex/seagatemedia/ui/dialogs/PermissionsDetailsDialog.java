/*
 * Shows a permission explanation built from a header and two optional detail messages, and asks
 * the host activity to request permissions when the button is pressed. newInstance stores the
 * texts in the arguments. onCreateView reads them back and adds a text view to the base dialog's
 * content area. onStart formats each message with its permission-group label, joins the result
 * into one text and wires the button. The button asks PermissionManager for storage and phone
 * permissions from MainActivity, or storage only from ShareTargetActivity, and then dismisses the
 * dialog.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.ShareTargetActivity;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class PermissionsDetailsDialog extends BaseDialogFragment {
    public final static String TAG = "PermissionsDetailsDialog";

    /**
     * Argument keys for the header and the two detail messages: KEY_MESSAGE_1 carries the storage
     * message and KEY_MESSAGE_2 the phone-state message.
     */
    private static String KEY_DIALOG_HEADER = "key_header";
    private static String KEY_MESSAGE_1 = "key_message_storage";
    private static String KEY_MESSAGE_2 = "key_message_phone_state";

    private String header;
    private String storageMessage;
    private String phoneStateMessage;
    private TextView contentView2;

    public static PermissionsDetailsDialog newInstance(String title, String header, String detail1,
                                                       String detail2, String buttonText) {
        PermissionsDetailsDialog dialog = new PermissionsDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("key_dialog_title", title);
        bundle.putString(KEY_DIALOG_HEADER, header);
        bundle.putString(KEY_MESSAGE_1, detail1);
        bundle.putString(KEY_MESSAGE_2, detail2);
        bundle.putString("key_dialog_affirmative_action", buttonText);
        bundle.putString("key_dialog_dismissive_action", "");
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundle) {
        BundleUtils.restoreAnnotatedFields(this, savedBundle);
        View view = super.onCreateView(inflater, container, savedBundle);
        View contentView = inflater.inflate(R.layout.dialog_content_text_view, null);

        // Reread from the arguments on every view creation and defaulted to "", so the
        // String.format and isEmpty checks in onStart never see null.
        header = getArguments().getString(KEY_DIALOG_HEADER, "");
        storageMessage = getArguments().getString(KEY_MESSAGE_1, "");
        phoneStateMessage = getArguments().getString(KEY_MESSAGE_2, "");

        contentView2 = (TextView) contentView.findViewById(R.id.dialog_content_text_view);
        // this.contentView is the base class's container; the local contentView of the same name
        // is the inflated layout being added to it.
        this.contentView.addView(contentView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Context appContext = getActivity().getApplicationContext();
        PermissionManager permissionManager = ServiceLocator.get(PermissionManager.class);
        // Each message works as a format pattern with the group label substituted; a pattern "%s
        // is needed" with label X becomes "X is needed".
        String message1 = String.format(storageMessage,
                permissionManager.getGroupLabel(PermissionGroup.STORAGE, appContext));
        String messaage2 = String.format(phoneStateMessage, permissionManager.
                getGroupLabel(PermissionGroup.PHONE, appContext));
        StringBuilder builder = new StringBuilder();
        String lineBreak = System.getProperty("line.separator");
        // Only the phone message is set, so the text is the header, a blank line and the phone
        // message.
        if (!TextUtils.isEmpty(phoneStateMessage) && TextUtils.isEmpty(storageMessage)) {
            builder.append(header).append(lineBreak).append(lineBreak).append(messaage2);
        } else if (!TextUtils.isEmpty(storageMessage) && TextUtils.isEmpty(phoneStateMessage)) {
            builder.append(header).append(lineBreak).append(lineBreak).append(message1);
        } else {
            builder.append(header).append(lineBreak).append(lineBreak).append(message1)
                    .append(lineBreak).append(lineBreak).append(messaage2).append(lineBreak);
        }
        contentView2.setText(builder.toString());
        affirmativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // Permissions are requested only from a live AppCompatActivity, since
                // requestPermissions takes that type.
                if (activity != null && activity instanceof AppCompatActivity && !activity.isFinishing()) {
                    PermissionManager permissionManager = ServiceLocator.get(PermissionManager.class);
                    // MainActivity requests storage and phone together, ShareTargetActivity only
                    // storage, and any other activity requests nothing.
                    if (activity instanceof MainActivity) {
                        AppPreferences preferences = ServiceLocator.get(AppPreferences.class);
                        if (preferences.isFirstTimePermissionsRequested()) {
                            permissionManager.requestPermissions((AppCompatActivity) activity,
                                    PermissionGroup.getStorageAndPhone(), getView());
                        } else {
                            permissionManager.requestPermissions((AppCompatActivity) activity,
                                    PermissionGroup.getStorageAndPhone(), getView());
                        }

                    } else if (activity instanceof ShareTargetActivity) {
                        permissionManager.requestPermissions(
                                ((AppCompatActivity) activity), PermissionGroup.getStorageOnly(), getView());
                    }
                }
                // Runs on every path, so the dialog closes even when no request was made.
                dismiss();
            }
        });
    }
}
