/*
 * Offers to play a file on this device instead of casting it. The title and the dismissive button
 * share the "play locally" label, and that dismissive button is the one that calls playFile(true)
 * on a host implementing PlayFileListener. The affirmative OK only closes the dialog. messageView
 * is created in onCreateView and filled in onStart.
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

/**
 * Offers to play the file on this device instead of casting it.
 */
public class LocalCastDialog extends BaseDialogFragment {

    public static final String TAG = LocalCastDialog.class.getSimpleName();

    /**
     * Null when the host lacks the interface; the play-locally button then only closes the dialog.
     */
    private PlayFileListener listener;
    private TextView messageView;

    public interface PlayFileListener {
        void playFile(boolean playLocally);
    }

    public static LocalCastDialog newInstance(Context context) {
        LocalCastDialog dialog = new LocalCastDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title",
                context.getString(R.string.cast_play_locally));
        args.putString("key_dialog_affirmative_action",
                context.getString(R.string.ok));
        // This uses the same label as the title, so the local-play choice is this dismissive
        // button, not OK.
        args.putString("key_dialog_dismissive_action",
                context.getString(R.string.cast_play_locally));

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
    public void onStart() {
        super.onStart();

        // A fixed message, set again on every start.
        messageView.setText(getString(R.string.cast_from_local));

        affirmativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // OK tells the host nothing; declining local playback just closes the dialog.
                dismiss();
            }
        });

        dismissiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Always passes true; no path in this class calls playFile with false.
                    listener.playFile(true);
                }

                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PlayFileListener) {
            listener = (PlayFileListener) activity;
        }
    }
}
