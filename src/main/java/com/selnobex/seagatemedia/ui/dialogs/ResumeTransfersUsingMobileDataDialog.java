package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;

/**
 * creates instance of dialog shown for resuming transfers using mobile data
 */
public class ResumeTransfersUsingMobileDataDialog extends BaseDialogFragment {
    /**
     * Asks whether paused transfers may resume over mobile data. Exactly one UI event is
     * dispatched per dismissal.
     */
    public static final String TAG = ResumeTransfersUsingMobileDataDialog.class.getSimpleName();

    /**
     * Set by either button, so onDismiss can tell an answered dialog from one closed another way.
     */
    boolean resumed;
    private TextView messageView;

    /**
     * Creates new instance of dialog
     * @param context the context from which method is called
     * @return instance of dialog
     */
    public static ResumeTransfersUsingMobileDataDialog newInstance(Context context) {
        ResumeTransfersUsingMobileDataDialog dialog = new ResumeTransfersUsingMobileDataDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title",
                context.getString(R.string.cirrus_resume_over_mobile_title));
        args.putString("key_dialog_affirmative_action",
                context.getString(R.string.cirrus_resume));
        args.putString("key_dialog_dismissive_action",
                context.getString(R.string.cirrus_pause_transfer));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogLayout = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and then added to contentView.
        View contentWrapperView = inflater.inflate(R.layout.dialog_content_text_view, null);
        messageView = (TextView) contentWrapperView.findViewById(R.id.dialog_content_text_view);
        contentView.addView(contentWrapperView);

        return dialogLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back or an outside touch can close the dialog, which onDismiss reports as DENIED.
        setCancelable(true);
        // The text is set here because messageView exists only after onCreateView.
        messageView.setText(getString(R.string.cirrus_resume_over_mobile_message));
        affirmativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.getCurrentScreen().dispatchUiEvent(
                        BusEvents.UiEvent.UI_RESUME_USING_MOBILE_DATA_ALLOWED, null);
                resumed = true;
                dismiss();
            }
        });
        dismissiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissive button sends WIFI_DATA_ALLOWED and counts as an answer, so no
                // DENIED event follows.
                BaseActivity.getCurrentScreen().dispatchUiEvent(
                        BusEvents.UiEvent.UI_RESUME_USING_WIFI_DATA_ALLOWED, null);
                resumed = true;
                dismiss();
            }
        });
    }

    /** Set when the view is torn down for a configuration change; the recreated dialog asks again. */
    private boolean changingConfigurations;

    @Override
    public void onDestroyView() {
        // Read here: the onDismiss that follows is posted and runs once the fragment is detached.
        changingConfigurations = getActivity() != null && getActivity().isChangingConfigurations();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached only when the dialog closed without either button, outside a configuration change.
        if (!resumed && !changingConfigurations) {
            BaseActivity.getCurrentScreen().dispatchUiEvent(
                    BusEvents.UiEvent.UI_RESUME_USING_MOBILE_DATA_DENIED, null);
        }
    }
}
