/*
 * Provides a dialog for picking a Wi-Fi channel. The dialog builds twelve radio buttons, channels
 * 1 to 11 plus "auto", and each button's id equals its index. It fetches the current channel
 * through the business layer in onResume and receives the answer through the ChannelStateListener
 * callbacks. Channel values map to index plus one, and index 11 stands for "auto". Fields marked
 * RuntimeMarker are restored in onCreateView, which lets a recreated dialog skip the fetch. The
 * affirmative button hands the chosen channel string to the business layer.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.ui.dialogs.ActionDialogFragment;
import com.selnobex.seagatemedia.ui.dialogs.DialogUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class WifiChannelList {

    /**
     * Identifies dialog displayed.
     */
    public final static String WIFI_DIALOG = "wifi_dialog";

    /**
     * Does nothing for a null activity; labels are resolved from the application context, and the
     * dialog is shown under the WIFI_DIALOG tag.
     */
    public static void showDialog(Activity activity) {
        if (activity != null) {
            WifiChannelListDialogFragment.newInstance(activity.getApplicationContext()).show(activity.getFragmentManager(), WIFI_DIALOG);
        }
    }

    public static class WifiChannelListDialogFragment extends ActionDialogFragment
            implements RadioGroup.OnCheckedChangeListener, ChannelStateListener{

        /**
         * Ensures the half-screen height change runs at most once per created view; onCreateView
         * resets it.
         */
        private boolean wasDialogAdjusted;

        /**
         * Stays true from issuing getWifiChannels until a result or error arrives, and while it is
         * true onResume issues no new request and skips updateUI.
         */
        private boolean getRequestStarted;

        /**
         * Holds the radio index of the device's configured channel: 0 to 10 mean channels 1 to 11
         * and 11 means auto. It is -1 until received.
         */
        @RuntimeMarker
        private int configuredChannel = -1;

        /**
         * Holds the index the user checked; -1 means no choice yet, so the affirmative click sends
         * nothing.
         */
        @RuntimeMarker
        private int newChannel = -1;

        /**
         * Holds the raw active channel number, not an index, and it is shown only when above zero.
         */
        @RuntimeMarker
        private int activeChannel = -1;

        private LinearLayout progress = null;

        private RadioGroup group = null;

        private TextView active = null;

        private View.OnClickListener listener = null;

        /**
         * Resolves the title and button labels from the context at creation, so the arguments
         * carry fixed strings.
         */
        public static WifiChannelListDialogFragment newInstance(Context context) {
            WifiChannelListDialogFragment fragment = new WifiChannelListDialogFragment();
            Bundle args = new Bundle();
            args.putString("key_dialog_title", context.getString(R.string.change_wifi_channel));
            args.putString("key_dialog_affirmative_action", context.getString(R.string.change));
            args.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));
            args.putBoolean("key_add_dialog_dismissive_action", true);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Restored before any field is read, so a recreated dialog keeps its configured,
            // chosen and active channel values.
            BundleUtils.restoreAnnotatedFields(this, savedInstanceState);

            wasDialogAdjusted = false;
            View layout = super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.channel_items_container, null);
            group = ((RadioGroup)view.findViewById(R.id.radio_group));
            progress = (LinearLayout)view.findViewById(R.id.progressBar);
            active = (TextView)view.findViewById(R.id.active);
            RadioButton button;

            // Channels 1 to 11, followed by the "auto" entry
            for (int index = 0; index <= 11; index++) {
                button = (RadioButton) inflater.inflate(R.layout.channel_item, null);
                button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The id equals the index, which lets getChildAt(index) and
                // getCheckedRadioButtonId() be compared with the same channel indexes elsewhere.
                button.setId(index);
                if (index < 11) {
                    // Appends the channel number to the layout's default text, so index 0 becomes
                    // "<text> 1" and index 10 becomes "<text> 11".
                    button.setText(button.getText() + " " + (index + 1));
                } else {
                    button.setText(getActivity().getResources().getString(R.string.auto));
                }
                group.addView(button);
            }

            contentView.addView(view);
            final NestedScrollView contentWrapper = (NestedScrollView)layout.findViewById(R.id.content_wrapper);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getRootView().getHitRect(r);
                    // When no part of the dismissive button is visible, the scroll wrapper is
                    // capped at half the screen height so the buttons fit; the flag stops this on
                    // later layout passes.
                    if (!wasDialogAdjusted && !dismissiveActionBtn.getLocalVisibleRect(r)) {
                        wasDialogAdjusted = true;
                        DialogUtils.setHalfScreenHeight(contentWrapper, getActivity());
                    }
                }
            });
            return layout;
        }

        @Override
        public void onStart() {
            super.onStart();
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (newChannel > -1) {
                        // Maps the index back to a channel value: index 5 becomes "6", and the
                        // last button, index 11, becomes "auto".
                        String channel = (newChannel < group.getChildCount() - 1)
                                ? String.valueOf(newChannel + 1) : "auto";
                        ServiceLocator.get(BusinessManager.class).businessLogicMisc.setHostname(channel);
                    }
                }
            };
            affirmativeActionBtn.setOnClickListener(listener);
            // Re-checks a restored or already received channel each time the dialog starts.
            markRadioButton();
        }

        @Override
        public void onChannelReceived(String ch, int active) {
            getRequestStarted = false;
            if (!TextUtils.isEmpty(ch)) {
                int intCh;
                // "auto" maps to index 11 and any other value is parsed and reduced by one, so "6"
                // becomes 5; a non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                if (!ch.equals("auto")) {
                    intCh = Integer.valueOf(ch) - 1;
                } else {
                    intCh = 11;
                }

                configuredChannel = intCh;
                activeChannel = active;

            } else {
                // An empty or null channel is treated as auto, and activeChannel is left
                // unchanged.
                configuredChannel = 11;
            }

            // The fields are stored first, so a detached fragment still keeps them for a later
            // onResume, and the view work is posted to the UI thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markRadioButton();
                        switchVisibility(true);
                    }
                });
            }
        }

        @Override
        public void onChannelError() {
            // Only clears the pending flag, leaving the progress shown; because configuredChannel
            // is still -1, the next onResume requests again.
            getRequestStarted = false;
        }

        /**
         * Passing true shows the list but does not re-enable the affirmative button, which
         * updateUI decides; passing false hides the list and disables the button.
         */
        private void switchVisibility(boolean request) {
            if (request) {
                progress.setVisibility(View.INVISIBLE);
                active.setVisibility(View.VISIBLE);
                group.setVisibility(View.VISIBLE);
            } else {
                active.setVisibility(View.INVISIBLE);
                group.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                affirmativeActionBtn.setEnabled(false);
            }
        }

        /**
         * The contains check stops the configured label from being appended twice on repeated
         * calls. The affirmative button is enabled only when the checked index differs from the
         * configured one: configured 5 with 2 checked enables it, and 5 checked disables it.
         */
        private void updateUI(){
            String active = null;
            if  (activeChannel > 0) {
                active = getActivity().getResources().getString(R.string.active_channel);
                this.active.setText(active + " " + activeChannel);
            }

            if (configuredChannel > -1) {
                RadioButton configured = (RadioButton)group.getChildAt(configuredChannel);
                String ch = getActivity().getResources().getString(R.string.configured_channel);
                if (configured != null && !configured.getText().toString().contains(ch)) {
                    configured.setText(configured.getText() + "  " + ch);
                }
                if (affirmativeActionBtn != null) {
                    if (group.getCheckedRadioButtonId()  != configuredChannel) {
                        affirmativeActionBtn.setEnabled(true);
                    } else {
                        affirmativeActionBtn.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            group.setOnCheckedChangeListener(this);

            // Shows the progress until the channel data is available.
            switchVisibility(false);

            if (!getRequestStarted) {
                if (configuredChannel == -1) {
                    ServiceLocator.get(BusinessManager.class).businessLogicMisc.getWifiChannels(this);
                    getRequestStarted = true;
                } else {
                    markRadioButton();
                    switchVisibility(true);

                }
                // Runs after either branch, so labels and the button state reflect restored values
                // straight away.
                updateUI();
            }
        }

        private void markRadioButton() {
            if (group != null) {
                RadioButton active = null;
                // The user's pick takes precedence over the configured channel, so a choice made
                // before recreation is checked again.
                if (newChannel > -1) {
                    active = (RadioButton)group.getChildAt(newChannel);
                } else if (configuredChannel > -1){
                    active = (RadioButton)group.getChildAt(configuredChannel);
                }
                if (active != null) {
                    // After onResume installs the listener, checking a button here also fires
                    // onCheckedChanged, which copies this index into newChannel.
                    active.setChecked(true);
                    updateUI();
                }
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int i) {
            // Reads the checked id, which equals the button's index because of setId in
            // onCreateView.
            newChannel = group.getCheckedRadioButtonId();
            updateUI();
        }
    }

    /**
     * The fragment expects the channel as a number string or "auto", and treats empty as auto;
     * active is a channel number.
     */
    public interface ChannelStateListener {
        void onChannelReceived(String channel, int active);
        void onChannelError();

    }
}
