/*
 * Shows a firmware-update prompt whose message includes the firmware version the connected device
 * currently reports, and reports the user's choice. newInstance stores the title and button labels
 * as fragment arguments. onCreateView adds a text view to the inherited content area, and onStart
 * fills that view and wires both buttons. Confirming notifies the host activity if it implements
 * PositiveButtonListener, then sends a "Success" analytics hit and a named event. Cancelling sends
 * a "Failed" hit. onCreateView has to run before onStart, because onStart writes into messageView.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Tells the user that an automatic firmware update is ready.
 */
public class FwAutomaticUpdateDialog extends BaseDialogFragment {

    public static final String TAG = FwAutomaticUpdateDialog.class.getSimpleName();

    /**
     * Set only when the attaching activity implements the interface; otherwise it stays null and
     * confirming skips the callback.
     */
    private PositiveButtonListener listener;
    private TextView messageView;

    public interface PositiveButtonListener {
        void onFwUpdatePositiveButton();
    }

    /**
     * The labels are resolved from the given context when the dialog is created and kept in the
     * arguments Bundle, which the framework restores when it recreates the fragment.
     */
    public static FwAutomaticUpdateDialog newInstance(Context context) {
        FwAutomaticUpdateDialog dialog = new FwAutomaticUpdateDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title",
                context.getString(R.string.firmware_update_title));
        args.putString("key_dialog_affirmative_action",
                context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action",
                context.getString(R.string.cancel));

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent and then appended to the inherited contentView,
        // which is used only after super.onCreateView has returned.
        final View layout = inflater.inflate(R.layout.dialog_content_text_view, null);
        messageView = (TextView) layout.findViewById(R.id.dialog_content_text_view);
        contentView.addView(layout);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface is accepted without error; the dialog still
        // works, but no host callback happens on confirm.
        if (activity instanceof PositiveButtonListener) {
            listener = (PositiveButtonListener) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        // This is read on every onStart, so a dialog that returns to the foreground shows the
        // version reported at that moment.
        String currentInstalledFwVersion =
                businessManager.appState.getDeviceInfo().getVersion();

        // The version fills the format specifier in firmware_update_ready; String.format ignores
        // an extra argument, so a resource without a specifier shows its fixed text.
        String message = String.format(getString(R.string.firmware_update_ready), currentInstalledFwVersion);
        messageView.setText(message);

        if (messageView != null) {
            // LinkMovementMethod makes any link spans in the message respond to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        affirmativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The host is notified first, then the analytics hit and event are sent, and the
                // dialog closes last.
                if (listener != null) {
                    listener.onFwUpdatePositiveButton();
                }

                TrackerHolder tracker = ServiceLocator.get(TrackerHolder.class);
                // The category and action are the same as on the cancel path; only the label tells
                // confirm ("Success") apart from cancel ("Failed").
                tracker.getPrimaryTracker().send(
                        new HitBuilders.EventBuilder()
                                .setCategory("User Interaction")
                                .setAction("Automatic firmware upgrade")
                                .setLabel("Success").build());
                // This is a second analytics channel that only the confirm path uses; cancelling
                // does not send this event.
                EventTracker.sendEvent("fw_automatic_upgrade");
                dismiss();
            }
        });

        dismissiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerHolder tracker = ServiceLocator.get(TrackerHolder.class);
                tracker.getPrimaryTracker().send(
                        new HitBuilders.EventBuilder()
                                .setCategory("User Interaction")
                                .setAction("Automatic firmware upgrade")
                                .setLabel("Failed").build());
                dismiss();
            }
        });
    }
}
