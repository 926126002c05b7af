/*
 * Asks the user to allow or refuse telemetry, showing a message and a tappable privacy link below
 * it. The choice goes as a boolean in a bundle through the current screen's UI event dispatch, and
 * then the dialog closes. onCreateView makes the content view; onStart sets the text, the link
 * view and the button listeners, and guards against adding the link twice.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;

/**
 * Telemetry dialog.
 */
public class TelemetryDialog extends BaseDialogFragment {

    public static final String TAG = TelemetryDialog.class.getSimpleName();
    private TextView contentTextView;

    /**
     * The literal keys equal the strings of ActionDialogFragment's key constants.
     */
    public static TelemetryDialog newInstance(Context context) {

        TelemetryDialog instance = new TelemetryDialog();

        Bundle args = new Bundle();
        args.putString("key_dialog_title",
                context.getString(R.string.cirrus_telemetry_title));
        args.putString("key_dialog_affirmative_action",
                context.getString(R.string.allow));
        args.putString("key_dialog_dismissive_action",
                context.getString(R.string.cirrus_telemetry_do_not_allow));
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater,
                container, savedInstanceState);

        // Inflated with a null parent; the message view is then found inside the inflated layout.
        View contentLayout = inflater.inflate(R.layout.dialog_content_text_view,
                null);
        contentTextView = (TextView) contentLayout.findViewById(
                R.id.dialog_content_text_view);
        contentView.addView(contentLayout);

        return view;
    }

    @Override
    public void onStart() {

        super.onStart();

        contentTextView.setText(getString(R.string.cirrus_telemetry_message));

        /* add text-view for privacy if not already added */
        if (contentView.getChildAt(1) == null) {

            TextView privacyTextView = new TextView(getActivity());

            // The link target is read from a string resource.
            URLSpan urlSpan = new URLSpan(
                    getString(R.string.cirrus_telemetry_privacy_link));

            SpannableString spannableString =
                    new SpannableString(
                            getString(R.string.cirrus_telemetry_privacy));

            String privacyLinkString = getString(R.string.cirrus_telemetry_privacy);

            /* span the entire content at once */
            spannableString.setSpan(urlSpan,
                    0,
                    privacyLinkString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            privacyTextView.setText(spannableString);

            /* add some padding */
            privacyTextView.setPadding(30, 0, 10, 30);

            /* make text-view clickable */
            privacyTextView.setClickable(true);
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // A transparent highlight color hides the tap highlight on the link.
            privacyTextView.setHighlightColor(getResources().getColor(
                    R.color.transparent));

            contentView.addView(privacyTextView, 1);
        }

        // Both listeners share one bundle, and each click writes the same key before dispatching.
        final Bundle args = new Bundle();

        dismissiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bundle key itself is read from a string resource.
                args.putBoolean(getString(R.string.param_telemetry_set_by_user),
                        false);

                BaseActivity.getCurrentScreen().dispatchUiEvent(
                        BusEvents.UiEvent.UI_TELEMETRY_CHANGED,
                        args);

                TelemetryDialog.this.dismiss();
            }
        });

        affirmativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                args.putBoolean(getString(R.string.param_telemetry_set_by_user),
                        true);

                BaseActivity.getCurrentScreen().dispatchUiEvent(
                        BusEvents.UiEvent.UI_TELEMETRY_CHANGED,
                        args);

                TelemetryDialog.this.dismiss();
            }
        });
    }
}
