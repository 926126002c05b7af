/*
 * Shows a firmware-update notice whose text depends on the update type from FirmwareManager and on
 * whether the app runs in CONCURRENT execution mode. onStart turns the mode into a flag and passes
 * it to updateMessage. When the flag is false, updateMessage uses plain no-internet wording. When
 * it is true, it builds an HTML message with a tappable instructions link chosen per update type.
 * Confirming passes the update type to a host that implements FwUpdateListener only outside
 * CONCURRENT mode, and the dialog is dismissed in every case. onCreateView must create messageView
 * before onStart uses it.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager.UpdateType;
import com.selnobex.seagatemedia.businesscommon.types.ExecutionMode;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class FwUpdateDialog extends BaseDialogFragment {

    public static final String TAG = FwUpdateDialog.class.getSimpleName();

    /**
     * Null when the host activity does not implement FwUpdateListener; confirming then only
     * dismisses.
     */
    private FwUpdateListener listener;
    private TextView messageView;

    public interface FwUpdateListener {
        void onFwUpdatePositiveButton(
                FirmwareManager.UpdateType updateType);
    }

    public static FwUpdateDialog newInstance(Context context) {
        FwUpdateDialog dialog = new FwUpdateDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title",
                context.getString(R.string.firmware_update_title));
        args.putString("key_dialog_affirmative_action",
                context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action",
                context.getString(R.string.cancel));
        args.putBoolean("key_add_dialog_dismissive_action", true);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        final View layout = inflater.inflate(R.layout.dialog_content_text_view, null);
        messageView = (TextView) layout.findViewById(R.id.dialog_content_text_view);
        contentView.addView(layout);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FwUpdateListener) {
            listener = (FwUpdateListener) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        BusinessManager businessManager =
                ServiceLocator.get(BusinessManager.class);
        ExecutionMode executionMode = businessManager.appState.getExecutionMode();
        // True only for ExecutionMode.CONCURRENT; a null mode or any other mode gives false.
        final boolean concurrentFlag =
                (executionMode != null && executionMode == ExecutionMode.CONCURRENT);

        // Read once and captured by the click handler, so the type sent on confirm is the same one
        // the message was built from.
        final UpdateType updateType = FirmwareManager.getUpdateType();
        // concurrentFlag is the first argument, so false selects the no-internet strings and true
        // selects the linked messages.
        updateMessage(concurrentFlag, updateType);

        // The anchors produced by buildLink become link spans through Html.fromHtml, and they only
        // respond to taps once this movement method is set.
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        affirmativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // In CONCURRENT mode, confirming just closes the dialog and the host is not asked
                // to start an update.
                if (listener != null && !concurrentFlag) {
                    listener.onFwUpdatePositiveButton(updateType);
                }
                dismiss();
            }
        });
    }

    /**
     * Update the message of the dialog reflecting the update mechanism
     * @param isOnline  true if user has internet connection
     * @param updateType    update type (what to update)
     */
    private void updateMessage(boolean isOnline, UpdateType updateType) {
        //process no-connection cases
        if (!isOnline) {
            // Update types not listed here fall to default and leave the text view as the layout
            // inflated it.
            switch (updateType) {
                case TO_LATEST_SATELLITE:
                    messageView.setText(getString(R.string.firmware_update_satellite_no_internet));
                    break;
                case TO_A_NEWER_PHOENIX:
                case TO_A_NEWER_LACIE_FUEL:
                case TO_A_NEWER_GEMINI:
                case TO_A_NEWER_SPY_GLASS:
                    // The product name comes from FirmwareManager.getProductNameResId, not from
                    // the case, so all four device cases show one string that differs only by that
                    // name.
                    messageView.setText(getString(R.string.firmware_update_generic_device_no_internet,
                            getString(FirmwareManager.getProductNameResId())));
                    break;
                default:
                    break;
            }
            //process online cases
        } else {
            String message;
            switch (updateType) {
                // The satellite type has its own online string; each online case formats in a link
                // and then runs the result through Html.fromHtml so the anchor becomes a span.
                case TO_LATEST_SATELLITE:
                    message = getString(R.string.firmware_update_satellite_internet);
                    message = String.format(message,
                            buildLink("http://www.vendor.example/support/satellite/firmware"));
                    messageView.setText(Html.fromHtml(message));
                    break;
                case TO_A_NEWER_PHOENIX:
                    // The four device cases share one template and differ only in the address
                    // given to buildLink; the first and fourth cases use the same address.
                    message = getString(R.string.firmware_update_generic_device_internet);
                    message = String.format(message,
                            buildLink("http://www.vendor.example/support/wirelessplus"));
                    messageView.setText(Html.fromHtml(message));
                    break;
                case TO_A_NEWER_LACIE_FUEL:
                    message = getString(R.string.firmware_update_generic_device_internet);
                    message = String.format(message,
                            buildLink("http://www.storage-brand.example/support/wireless-storage/fuel/"));
                    messageView.setText(Html.fromHtml(message));
                    break;
                case TO_A_NEWER_GEMINI:
                    message = getString(R.string.firmware_update_generic_device_internet);
                    message = String.format(message,
                            buildLink("http://www.vendor.example/support/wirelessplus"));
                    messageView.setText(Html.fromHtml(message));
                    break;
                case TO_A_NEWER_SPY_GLASS:
                    message = getString(R.string.firmware_update_generic_device_internet);
                    message = String.format(message,
                            buildLink("http://www.vendor.example/support/media-video-storage/home-media-storage/wireless"));
                    messageView.setText(Html.fromHtml(message));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps the address in an HTML anchor whose visible text is the localized instructions label;
     * the address is inserted as is, so it must not contain a double quote.
     */
    private String buildLink(String link) {
        return "<a href=\"" + link + "\">" + getString(R.string.firmware_update_online_instructions) + "</a>";
    }

}
