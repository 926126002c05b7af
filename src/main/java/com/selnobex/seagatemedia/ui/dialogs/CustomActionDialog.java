/*
 * Shows a general confirm dialog whose title and button labels come from the caller and whose
 * message and button listeners are set through setters. The setters only store values in fields.
 * onStart applies them to the views built in onCreateView, so they must be called before the
 * dialog starts; a value set later shows only on the next onStart. The alias setters at the end
 * forward to the main setters.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;

public class CustomActionDialog extends ActionDialogFragment {

    public static final String TAG = "n";

    public static CustomActionDialog newInstance(String title, String affirmativeAction, String dismissiveAction) {

        CustomActionDialog dialogFragment = new CustomActionDialog();

        Bundle args = new Bundle();
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_affirmative_action", affirmativeAction);
        args.putString("key_dialog_dismissive_action", dismissiveAction);

        // The dismissive flag is always stored as true here, but whether that button shows is
        // decided in onStart by whether a dismissive listener was set.
        args.putBoolean("key_add_dialog_dismissive_action", true);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private TextView contentTextView;
    /**
     * These listeners exist only in fields and are not put in the argument bundle, so a recreated
     * instance starts with both of them null.
     */
    private View.OnClickListener affirmativeListener;
    private View.OnClickListener dismissiveListener;
    private String contentMessage;
    private int extraFlags = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View customView = inflater.inflate(R.layout.dialog_content_text_view, null);
        contentTextView = (TextView) customView.findViewById(R.id.dialog_content_text_view);
        contentView.addView(customView);
        return rootView;
    }

    public void setAffirmativeListener(View.OnClickListener affirmativeListener) {
        this.affirmativeListener = affirmativeListener;

    }

    public void setDismissiveListener(View.OnClickListener dismissiveListener) {
        this.dismissiveListener = dismissiveListener;
    }

    public void setContentMessage(String contentMessage) {
        this.contentMessage = contentMessage;
    }

    public void setExtraFlags(int intent) {
        this.extraFlags = intent;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no affirmative listener, this method attaches nothing to the affirmative button.
        if (affirmativeListener != null) {
            affirmativeActionBtn.setOnClickListener(affirmativeListener);
        }

        // The dismissive button is shown only when a listener exists. For example,
        // newInstance("T", "OK", "Cancel") with no setDismissiveListener call shows only OK, even
        // though a Cancel label was stored.
        if (dismissiveListener != null) {
            dismissiveActionBtn.setVisibility(View.VISIBLE);
            dismissiveActionBtn.setOnClickListener(dismissiveListener);
        } else {
            dismissiveActionBtn.setVisibility(View.GONE);
        }

        // A null message leaves the text view empty.
        contentTextView.setText(contentMessage);
    }

    // The names the player screens use for the same setters.

    public void setMessage(String message) {
        setContentMessage(message);
    }

    /**
     * A "done" listener becomes the affirmative listener.
     */
    public void setOnDoneClickListener(View.OnClickListener listener) {
        setAffirmativeListener(listener);
    }

    /**
     * A "next" listener becomes the dismissive listener, so setting it also makes the dismissive
     * button visible in onStart.
     */
    public void setOnNextClickListener(View.OnClickListener listener) {
        setDismissiveListener(listener);
    }

    public void setDialogWidth(int width) {
        setExtraFlags(width);
    }
}
