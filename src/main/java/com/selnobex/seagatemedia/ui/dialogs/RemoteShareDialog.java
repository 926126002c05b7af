/*
 * Shows the confirmation dialog for sharing remote files, with vertically stacked buttons in place
 * of the base dialog's action row. A caller creates it through newInstance, then sets a session id
 * and either marks items restored or gives a file name. onCreateView picks the message from those,
 * naming the device when items were restored and the file otherwise. The host activity must
 * implement ShareDialogListener: the positive button hands it the session id, while the negative
 * button drops that session's batch from TransferBatchManager, and both log an Answers event
 * first.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * creates dialog shown when user shares remote files
 */
public class RemoteShareDialog extends BaseDialogFragment {

    public static final String TAG = RemoteShareDialog.class.getSimpleName();
    Button positiveButton;
    Button negativeButton;
    /**
     * Host activity cast in onAttach; it is not null once attached, because onAttach throws
     * otherwise.
     */
    private ShareDialogListener callback;
    /**
     * Identifies the transfer batch being shared; it is passed to the listener on confirm and
     * removed on cancel, and saved under its own key in onSaveInstanceState.
     */
    @RuntimeMarker
    private int sessionId;
    /**
     * Chooses the message: true shows the device-name text, false the file-name text.
     */
    @RuntimeMarker
    private boolean itemsRestored;
    /**
     * Used only when itemsRestored is false.
     */
    @RuntimeMarker
    private String fileName;

    /**
     * Stores the given title and button texts in the arguments; onCreateView later copies the two
     * button texts onto the vertical buttons.
     */
    public static RemoteShareDialog newInstance(String title, String dismissAction, String affKey) {
        RemoteShareDialog dialog = new RemoteShareDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_dismissive_action", dismissAction);
        args.putString("key_dialog_affirmative_action", affKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with ClassCastException when the host cannot receive shareDialogRemoteFiles.
        if (!(context instanceof ShareDialogListener)) {
            throw new ClassCastException("MainActivity must implement RemoteShareDialogInterface");
        }
        callback = (ShareDialogListener) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These two keys are read back in onCreateView whenever a saved state exists.
        outState.putBoolean("items_restored", itemsRestored);
        outState.putInt("session_id_restored", sessionId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public RemoteShareDialog setSessionId(int sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public void markItemsRestored() {
        this.itemsRestored = true;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout actionsWrapperLayout = (RelativeLayout) getDialogLayout().findViewById(R.id.actions_wrapper_layout);
        TextView contentTextView = (TextView) inflater.inflate(R.layout.dialog_content_text_view, container);

        LinearLayout buttonsLayout = (LinearLayout) inflater.inflate(R.layout.base_dialog_buttons_vertical, container);

        // Swaps the base action row for the vertical button layout; the positive and negative
        // buttons are looked up only after this swap.
        actionsWrapperLayout.removeView(actionsWrapperLayout.findViewById(R.id.dialog_actions));
        actionsWrapperLayout.addView(buttonsLayout);


        positiveButton = (Button) dialog.findViewById(R.id.positive_button_vertical);
        negativeButton = (Button) dialog.findViewById(R.id.negative_button_vertical);

        // After recreation the saved values replace whatever the fresh instance holds.
        if (savedInstanceState != null) {
            itemsRestored = savedInstanceState.getBoolean("items_restored");
            sessionId = savedInstanceState.getInt("session_id_restored");
        }

        if (itemsRestored) {
            String deviceName;
            // Newer firmware keeps the name in app state directly, while older firmware reads it
            // from the current device object.
            if (FirmwareManager.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW)) {
                deviceName = ServiceLocator.get(BusinessManager.class)
                        .appState.getDeviceName();
            } else {
                deviceName = ServiceLocator.get(BusinessManager.class)
                        .appState.getCurrentDevice().getName();
            }
            // A null or empty name falls back to the product name resource for the current
            // firmware; the result is upper-cased into the message.
            String displayName = TextUtils.isEmpty(deviceName) ? getString(FirmwareManager.getProductNameResId()) : deviceName;
            String remoteFileShareText = getString(R.string.share_dialog_text_with_apps);
            contentTextView.setText(String.format(remoteFileShareText, displayName.toUpperCase()));
        } else {
            String remoteFileShareTextWithoutApps = getString(R.string.share_dialog_text_no_apps);
            contentTextView.setText(String.format(remoteFileShareTextWithoutApps, fileName));
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logCustom(new CustomEvent("Share Source")
                        .putCustomAttribute("Remote", "Download"));
                callback.shareDialogRemoteFiles(sessionId, true);
                dismiss();
            }
        });

        contentView.addView(contentTextView);
        // Button texts come from the arguments; without arguments the buttons keep the text from
        // their layout.
        if (getArguments() != null) {
            String negativeText = getArguments().getString("key_dialog_dismissive_action");
            String positiveText = getArguments().getString("key_dialog_affirmative_action");
            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logCustom(new CustomEvent("Share Source")
                        .putCustomAttribute("Remote", "Cancel"));
                // Cancelling discards the batch registered under sessionId before closing.
                ServiceLocator.get(TransferBatchManager.class).removeBatch(sessionId);
                dismiss();
            }
        });

        return dialog;
    }


    public interface ShareDialogListener {
        void shareDialogRemoteFiles(int sessionId, boolean clicked);
    }

}
