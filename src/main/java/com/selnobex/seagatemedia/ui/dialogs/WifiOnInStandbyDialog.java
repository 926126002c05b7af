/*
 * Explains keeping Wi-Fi on during sleep, with a settings button and a cancel button. show builds
 * the dialog with its texts and hands it to the support fragment manager. Each button reports an
 * Option to the listener, then dismisses. show sets the listener first, and onResume replaces it
 * with the host activity.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;

public class WifiOnInStandbyDialog extends BaseDialogFragment {

    public static final String TAG = WifiOnInStandbyDialog.class.getSimpleName();

    public static enum Option {
        CANCEL,
        SETTINGS,
        DISMISS
    }

    /**
     * The listener is set before showing, so one exists before any click; onResume later swaps in
     * the activity.
     */
    public static void show(AppCompatActivity currentScreen,
                            OptionListener listener) {

        WifiOnInStandbyDialog dialog = WifiOnInStandbyDialog.newInstance(currentScreen);
        dialog.setListener(listener);

        dialog.show(currentScreen.getSupportFragmentManager(), WifiOnInStandbyDialog.TAG);
    }

    private static WifiOnInStandbyDialog newInstance(AppCompatActivity currentScreen) {

        WifiOnInStandbyDialog instance = new WifiOnInStandbyDialog();

        Bundle args = new Bundle();

        args.putString("key_dialog_title",
                currentScreen.getString(R.string.keep_wifi_on_during_sleep_title));
        args.putString("key_dialog_affirmative_action",
                currentScreen.getString(R.string.settings));
        args.putString("key_dialog_dismissive_action",
                currentScreen.getString(R.string.cancel));
        // The flag stays false; onStart wires the dismissive button itself.
        args.putBoolean("key_add_dialog_dismissive_action", false);

        instance.setArguments(args);

        return instance;
    }

    private TextView messageTextView;
    /**
     * Called without a null check by both button listeners, so it must be set by the time either
     * is clicked.
     */
    private OptionListener listener;

    public void setListener(OptionListener inlistener) {
        this.listener = inlistener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);

        View view = super.onCreateView(inflater,
                container, savedInstanceState);

        View contentLayout = inflater.inflate(R.layout.dialog_content_text_view, null);
        messageTextView = (TextView) contentLayout.findViewById(R.id.dialog_content_text_view);
        contentView.addView(contentLayout);

        return view;
    }

    @Override
    public void onStart() {

        super.onStart();

        // Text and listeners are applied in onStart, so they are set again on every start.
        messageTextView.setText(getString(R.string.keep_wifi_on_during_sleep_message));

        affirmativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionSelected(Option.SETTINGS);
                WifiOnInStandbyDialog.this.dismiss();
            }
        });

        dismissiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(Option.CANCEL);
                WifiOnInStandbyDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        /* the hosting Activity acts as the listener */
        setListener((OptionListener) getActivity());
    }

    public interface OptionListener {
        void onOptionSelected(Option option);
    }
}
