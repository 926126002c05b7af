/*
 * Asks whether mobile data may be used and reports the choice as a UI event. Each button sends its
 * own event, UI_MOBILE_DATA_ALLOWED or UI_MOBILE_DATA_DENIED, through sendUiEvent. sendUiEvent
 * picks the activity that will receive the event and then closes the dialog. Unlike the other
 * dialogs here, newInstance sets no dismissive-action flag.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.BundleUtils;

public class MobileDataDialog extends ActionDialogFragment {

    public static final String TAG = "h";

    public static void showOn(Activity activity) {
        if (activity != null) {
            // The application context is used only to resolve the strings stored in the arguments.
            // The activity itself is used for the fragment manager.
            MobileDataDialog dlg = MobileDataDialog.newInstance(activity.getApplicationContext());
            dlg.show(activity.getFragmentManager(), TAG);
        }
    }

    public static MobileDataDialog newInstance(Context context) {

        MobileDataDialog dialogFragment = new MobileDataDialog();

        Bundle args = new Bundle();
        String title = context.getString(R.string.cirrus_mobile_data_confirmation_title);
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_affirmative_action", context.getString(R.string.allow));
        args.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));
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
        contentTextView.setText(getString(R.string.cirrus_mobile_data_confirmation_message));

        // Both buttons are wired in onStart, after onCreateView has created the views they belong
        // to.
        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUiEvent(BusEvents.UiEvent.UI_MOBILE_DATA_ALLOWED);
            }
        });

        dismissiveActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUiEvent(BusEvents.UiEvent.UI_MOBILE_DATA_DENIED);
            }
        });

    }

    /**
     * The host activity gets the event if it is a BaseActivity. Otherwise the event goes to
     * BaseActivity.getCurrentScreen().
     */
    private void sendUiEvent(BusEvents.UiEvent event) {
        BaseActivity curActivity = null;
        if (getActivity() instanceof BaseActivity) {
            curActivity = (BaseActivity) getActivity();
        } else
            curActivity = BaseActivity.getCurrentScreen();

        // When no BaseActivity is found, the event is dropped, but the dialog is still dismissed
        // below, so the choice is lost without any error.
        if (curActivity != null) {
            curActivity.dispatchUiEvent(event, null);
        }
        dismiss();
    }

}
