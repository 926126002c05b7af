/*
 * Asks whether to open a URL passed in its arguments. On the affirmative button it sends two
 * analytics events and launches a chooser for apps that can view the URI. One static instance is
 * reused across newInstance calls unless the current one is attached. onCreateView reads the URL
 * into a field, and the click listener reads it from there.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;

public class FileBrowserDialog extends ActionDialogFragment {
    public static final String TAG = "d";
    protected static final String KEY_FILE_BROWSER_URL = "key_file_browser_url";
    /**
     * One shared instance. Each newInstance call returns it with new arguments; while it is still
     * attached, a new instance takes its place.
     */
    private static FileBrowserDialog instance;

    private String url;

    /**
     * synchronized guards the shared static field. The dismissive flag is not put in the
     * arguments, so the base class leaves that button unwired and onCreateView here wires it
     * instead.
     */
    public static synchronized FileBrowserDialog newInstance(String url, String dismissiveAction, String affirmativeAction) {

        if (instance == null || instance.isAdded())
            instance = new FileBrowserDialog();

        Bundle args = new Bundle();
        args.putString(KEY_FILE_BROWSER_URL, url);
        args.putString(KEY_DIALOG_DISMISSIVE_ACTION, dismissiveAction);
        args.putString(KEY_DIALOG_AFFIRMATIVE_ACTION, affirmativeAction);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        titleTextView.setVisibility(View.GONE);
        TextView contentTextView = (TextView) inflater.inflate(R.layout.dialog_content_text_view, container);

        url = "";
        if (getArguments() != null) {
            url = getArguments().getString(KEY_FILE_BROWSER_URL, "");
        }
        // dismiss() does not end this method; the content and listeners are still set up and the
        // view is returned.
        if (TextUtils.isEmpty(url)) {
            dismiss();
        }

        contentTextView.setText(R.string.msg_filebrowser_dialog_message);
        contentView.addView(contentTextView);
        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendFilebrowserOpened();
                EventTracker.sendEvent("file_browser");

                // The chooser title and the activity start both go through the current screen, not
                // this fragment's own activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Intent chooser = Intent.createChooser(intent, BaseActivity.getCurrentScreen().getString(R.string.open_filebrowser_using));

                BaseActivity.getCurrentScreen().startActivity(chooser);
                dismiss();
            }
        });

        dismissiveActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
