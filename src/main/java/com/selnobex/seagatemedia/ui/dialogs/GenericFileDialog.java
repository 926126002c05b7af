/*
 * Asks for a name, used both for a new folder and for a rename, and returns the confirmed text
 * together with the operation type to the host activity. The type travels as an integer code in
 * the arguments and is decoded in onCreateView before createDialogView builds the field, because
 * the hint depends on it. Input passes a character-validity filter and a 127-character limit. A
 * text watcher keeps OK enabled only for a non-empty valid name that differs from the original,
 * optionally ignoring case. setOriginalName must be called before the view is built to prefill the
 * field; originalName and ignoreCase are read again on every text change.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.display.FileOperationType;

public class GenericFileDialog extends BaseDialogFragment {

    public static final String TAG = GenericFileDialog.class.getSimpleName();

    /**
     * Non-null once onAttach completes, because attaching to a host without RenameListener throws.
     */
    private RenameListener listener;

    public interface RenameListener {
        void onRenameConfirmed(String newName, FileOperationType dialogType);
    }

    protected EditText inputField;
    private String originalName;
    private FileOperationType dialogType;
    /**
     * Read on each text change, so calling setIgnoreCase affects the next edit even after the view
     * exists.
     */
    protected boolean ignoreCase;

    public static GenericFileDialog newInstance(Context context, FileOperationType dialogType) {
        GenericFileDialog dialog = new GenericFileDialog();
        Bundle args = new Bundle();
        // Every type other than NEW_FOLDER gets the rename title.
        String title = dialogType == FileOperationType.NEW_FOLDER
                ? context.getString(R.string.action_new_folder)
                : context.getString(R.string.rename);
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_affirmative_action",
                context.getString(R.string.ok));
        args.putString("key_dialog_dismissive_action",
                context.getString(R.string.cancel));
        args.putBoolean("key_add_dialog_dismissive_action", true);
        //add type of dialog
        args.putInt("argument_fragment_dialog", dialogType.getCode());
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Unlike the other dialogs here, a host that lacks the interface is rejected at attach
        // time with a ClassCastException.
        if (!(activity instanceof RenameListener)) {
            throw new ClassCastException("MainActivity must implement RenameDialogListener");
        }

        listener = (RenameListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first, so any restored fields are in place before the view is built.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        // Asks for the soft keyboard to appear with the dialog window so the user can type at
        // once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        View result = super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("argument_fragment_dialog")) {
            // Decoded before createDialogView, which chooses the hint from dialogType; without
            // this key dialogType stays null and no hint is set.
            dialogType = FileOperationType.fromCode(getArguments().getInt("argument_fragment_dialog"));
        }

        View layout = createDialogView();
        contentView.addView(layout);

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        affirmativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed, with no trimming; the callback is skipped
                // only if the field was never created.
                if (listener != null && inputField != null) {
                    listener.onRenameConfirmed(inputField.getText().toString(), dialogType);
                }
                DialogUtils.hideSoftInput(getActivity(), inputField);
                dismiss();
            }
        });

        if (inputField != null) {
            // Focus is requested again on each start so keystrokes go to the name field.
            inputField.requestFocus();
        }
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setIgnoreCase() {
        this.ignoreCase = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the field already has text, so on resume this path can only enable OK and
        // never disables it.
        if (inputField != null && !TextUtils.isEmpty(inputField.getText())) {
            affirmativeButton.setEnabled(inputField.getText().length() > 0);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        attachEmptyWatcher();
    }

    private void attachEmptyWatcher() {
        if (inputField != null) {
            inputField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // do nothing.
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // do nothing.
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // do nothing.
                }
            });
        }
    }

    protected View createDialogView() {
        View layout = View.inflate(getActivity(), R.layout.rename_file_dialog, null);
        inputField = (EditText) layout.findViewById(R.id.fileNameInput);

        // Selecting all of the prefilled name lets the first keystroke replace it; a null
        // originalName leaves the field empty.
        inputField.setText(originalName);
        inputField.selectAll();
        inputField.requestFocus(View.FOCUS_RIGHT);

        //check type of dialog and set hint internally
        if (dialogType == FileOperationType.NEW_FOLDER) {
            inputField.setHint(getString(R.string.folder_name_hint));
        } else if (dialogType == FileOperationType.RENAME_FILE) {
            inputField.setHint(getString(R.string.new_name_hint));
        }

        // Each incoming edit is checked with DialogUtils.isValidFileName against the current
        // content; a failure shows an error naming the character at i and drops the edit, and a
        // pass clears the error.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!DialogUtils.isValidFileName(source.toString(), dest.toString())) {
                        if (inputField != null) {
                            inputField.setError(String.format(getResources().getString(R.string.rename_invalid_char), source.charAt(i)));
                        }
                        // An empty replacement discards the whole inserted chunk, so pasting three
                        // characters that fail the check inserts none of them.
                        return "";
                    } else {
                        inputField.setError(null);
                    }
                }
                // Returning null tells the framework to accept the edit unchanged.
                return null;
            }
        };

        // Set a maximum length of 127 characters for the input field
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(127);

        // setFilters replaces any filters from the layout; filters run in array order, so the
        // length limit sees text that has already passed the character check.
        inputField.setFilters(new InputFilter[]{filter, maxLengthFilter});

        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes are ignored while no dialog exists.
                if (getDialog() != null) {
                    // For example, with original "Photo.jpg" and ignoreCase set, typing
                    // "photo.JPG" counts as unchanged and keeps OK disabled.
                    boolean originalCopy = ignoreCase
                            ? s.toString().equalsIgnoreCase(originalName)
                            : s.toString().equals(originalName);
                    // OK is enabled only for non-empty text that differs from the original and
                    // passes isValidFileName as a whole name; every other case disables it.
                    if (s.length() > 0 && !originalCopy) {
                        if (inputField != null && !TextUtils.isEmpty(inputField.getText()) &&
                                DialogUtils.isValidFileName(inputField.getText().toString())) {
                            if (affirmativeButton != null) {
                                affirmativeButton.setEnabled(true);
                            }
                        } else if (affirmativeButton != null) {
                            affirmativeButton.setEnabled(false);
                        }
                    } else {
                        if (affirmativeButton != null) {
                            affirmativeButton.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing.
            }
        });

        return layout;
    }

}
