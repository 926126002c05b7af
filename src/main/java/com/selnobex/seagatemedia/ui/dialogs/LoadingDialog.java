/*
 * Progress dialog with a spinner, a message and a single cancel button. A caller may register a
 * CancelListener, which hears about a cancel from the button. When the factory set the cancelable
 * flag, it also hears about one from a back press or outside touch. Hiding the title and
 * affirmative button depends on the base class having bound those views first.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class LoadingDialog extends ActionDialogFragment {
    public static final String TAG = "f";
    /**
     * Set only through setCancelListener and not stored in the arguments, so a fragment rebuilt
     * from saved state starts without it.
     */
    private CancelListener cancelListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    }

    public void setCancelListener(CancelListener cancelListener){
        this.cancelListener = cancelListener;
    }


    /**
     * This form leaves KEY_MSG and KEY_SHOULD_CANCEL unset. The result is the default message, a
     * non-cancelable dialog, and an onCancel that never calls the listener.
     */
    public static LoadingDialog newInstance(String dismissiveAction) {
        LoadingDialog instance = new LoadingDialog();

        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_DISMISSIVE_ACTION, dismissiveAction);
        instance.setArguments(args);

        return instance;
    }
    protected static final String KEY_MSG="key_msg";
    protected static final String KEY_SHOULD_CANCEL="key_should_cancel";
    /**
     * Bundle.getString with a default also falls back when the stored value is null, so a null msg
     * still shows the default loading message.
     */
    public static LoadingDialog newInstance(String dismissiveAction, String msg, boolean shouldCancel) {
        LoadingDialog instance = new LoadingDialog();

        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_DISMISSIVE_ACTION, dismissiveAction);
        args.putString(KEY_MSG, msg);
        args.putBoolean(KEY_SHOULD_CANCEL, shouldCancel);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View  view = super.onCreateView(inflater, container, savedInstanceState);

        titleTextView.setVisibility(View.GONE);
        affirmativeActionBtn.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) inflater.inflate(R.layout.dialog_content_progress_bar, container);
        TextView contentTextView = (TextView) inflater.inflate(R.layout.dialog_content_text_view, container);

        // SRC_IN keeps the spinner drawable's shape and replaces its color with the accent color.
        ProgressBar progressBar1 = (ProgressBar) progressBar.findViewById(R.id.prog);
        progressBar1.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.accent), PorterDuff.Mode.SRC_IN);
        // The default message applies when KEY_MSG is missing, as with the one-argument factory,
        // or holds null.
        contentTextView.setText(getArguments().getString(KEY_MSG, getResources().getString(R.string.loading_items_message)));
        contentTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding and the minimum width are raw pixel values, not dp.
        contentTextView.setPadding(0,24,0,0);

        contentView.setMinimumWidth(560);

        contentView.addView(progressBar);
        contentView.addView(contentTextView);


        dismissiveActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() below does not cancel the dialog, so the listener is called once here.
                if(cancelListener != null)
                    cancelListener.onCancel();
                LoadingDialog.this.dismiss();
            }
        });

        // The dialog is cancelable only when the factory set the flag. Otherwise back press and
        // outside touch are ignored, and only the button or a dismiss() from code closes it.
        this.setCancelable(getArguments().getBoolean(KEY_SHOULD_CANCEL, false));

        return view;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel runs only when the dialog is cancelled (back press or outside touch), not on
        // dismiss() calls from code once loading ends.
        if(cancelListener != null && getArguments().getBoolean(KEY_SHOULD_CANCEL, false))
            cancelListener.onCancel();
    }

    /**
     * Called when loading is cancelled, once per cancel.
     */
    public interface CancelListener {
        void onCancel();
    }

}
