/*
 * Confirms that a settings change will disconnect the device, then carries out that change when
 * the user presses OK. newInstance stores an AccountAction code and a data string in the
 * arguments. The OK handler reads both back, turns the code into an action and calls the matching
 * BusinessManager method, which it gets through ServiceLocator. Then it dismisses. The password
 * dialogs open this dialog with their action code and the entered password.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.request2.ChangePasswordRequest.SecurityType;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.display.AccountAction;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class DisconnectingDialog extends ActionDialogFragment {

    public static final String TAG = "k";

    public static DisconnectingDialog newInstance(Context context, int event, String data) {

        DisconnectingDialog dialogFragment = new DisconnectingDialog();

        Bundle args = new Bundle();
        args.putString("key_dialog_title", context.getString(R.string.disconnecting));
        args.putString("key_dialog_affirmative_action", context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));

        args.putBoolean("key_add_dialog_dismissive_action", true);

        // The event code and data are kept in the arguments rather than in fields, so the click
        // handler can still read them after the fragment is recreated.
        args.putString("data", data);
        args.putInt("event", event);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private TextView contentTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View customView = inflater.inflate(R.layout.dialog_content_text_view, null);

        contentTextView = (TextView) customView.findViewById(R.id.dialog_content_text_view);
        contentView.addView(customView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Puts the product name, looked up from FirmwareManager's resource id, into the
        // disconnecting message format string.
        contentTextView.setText(String.format(getActivity().getResources().getString(R.string.disconnecting_message),
                getActivity().getResources().getString(FirmwareManager.getProductNameResId())));

        // Only the affirmative button gets a handler here. The dismissive button keeps whatever
        // behaviour the base class gives it.
        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored int is mapped back to an AccountAction. Any action other than the
                // three handled below only dismisses.
                switch (AccountAction.fromCode(getArguments().getInt("event"))) {
                case CHANGE_NAME:
                    ServiceLocator.get(BusinessManager.class).businessLogicMisc.renameFolder(getArguments()
                            .getString("data"));
                    break;
                case TURN_PASSWORD_ON:
                    // For example, TURN_PASSWORD_ON with data "pass1234" calls
                    // setSharedFolderAccess("pass1234", WPA2_PSK_AES) when isSeagateWireless is
                    // true, and setSharedFolderAccess("pass1234", null) otherwise.
                    SecurityType wpa2_psk_aes = FirmwareManager.isSeagateWireless() ? SecurityType.WPA2_PSK_AES : null;
                    ServiceLocator.get(BusinessManager.class).businessLogicMisc.setSharedFolderAccess(
                            getArguments().getString("data"), wpa2_psk_aes);
                    break;
                case TURN_PASSWORD_OFF:
                    // TURN_PASSWORD_OFF passes its data, which is the password typed in
                    // TurnPasswordOffDialog, to setOwnerName.
                    ServiceLocator.get(BusinessManager.class).businessLogicMisc.setOwnerName(getArguments()
                            .getString("data"));
                    break;

                default:
                    break;
                }
                // Dismissal comes after the business call, which is made synchronously from this
                // click.
                dismiss();
            }
        });

    }

}
