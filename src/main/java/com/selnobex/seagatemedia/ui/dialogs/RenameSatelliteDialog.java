/*
 * Renames the connected satellite. An edit field is prefilled with the current name and characters
 * are filtered as typed. The affirmative button is enabled only while the trimmed name passes an
 * alphanumeric check. onCreateView builds the views, while onStart applies the filters, listeners
 * and prefill; since onStart can run more than once, nameShown and nameWatcher stop repeats from
 * refilling the text or stacking watchers. A changed name is handed to a DisconnectingDialog, then
 * this dialog closes.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.display.AccountAction;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameSatelliteDialog extends ActionDialogFragment {

    private EditText nameEditText;

    /**
     * False only on a fresh creation until the name is first put in the field; true on recreation.
     */
    private boolean nameShown;

    /**
     * The watcher currently attached, kept so setupNameValidation can remove it before adding a
     * new one.
     */
    private TextWatcher nameWatcher;

    public static RenameSatelliteDialog newInstance(String title, String affirmativeAction, String dismissiveAction) {

        RenameSatelliteDialog instance = new RenameSatelliteDialog();
        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_TITLE, title);
        args.putString(KEY_DIALOG_AFFIRMATIVE_ACTION, affirmativeAction);
        args.putString(KEY_DIALOG_DISMISSIVE_ACTION, dismissiveAction);
        args.putBoolean(KEY_DIALOG_ADD_DISMISSIVE_ACTION, true);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout attributes are not applied when it is
        // added to contentView.
        View contentLayout = inflater.inflate(R.layout.change_ssid_name, null);

        nameEditText = (EditText) contentLayout.findViewById(R.id.new_satellite_name);
        // A recreated dialog gets the typed name back from its saved state.
        nameShown = savedInstanceState != null;
        // Cleared because the EditText was just rebuilt, so there is no old watcher to remove from
        // it.
        nameWatcher = null;
        contentView.addView(contentLayout);
        return view;
    }

    @Override
    public void onStart() {

        super.onStart();

        // The visible-password variation plus the no-suggestions flag keeps keyboard suggestions
        // off while the text stays readable.
        nameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


        // Runs on each edit. A single space typed at position 0 is dropped. Any character other
        // than a letter, digit or space rejects the whole insert and sets an error naming that
        // character; a valid insert clears the error. For example, pasting "ab-c" inserts nothing
        // and flags '-'. If the existing text has edge spaces, the insert is trimmed. Returning
        // null keeps the input unchanged.
        InputFilter inpf = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                if ((dstart ==0) && (source.length() == 1) && (source.toString().contains(" ")))
                    return "";
                for (int i = start; i < end; i++) {
                    if (!isValidName(String.valueOf(source.charAt(i)))) {
                        if (null != nameEditText) {
                            Resources res = nameEditText.getResources();
                            String invalidCharMsg = res.getString(R.string.rename_invalid_char);
                            String error = String.format(invalidCharMsg, source.charAt(i));
                            nameEditText.setError(error);
                        }
                        return "";
                    } else {
                        nameEditText.setError(null);
                    }
                }
                if (dest.length() != dest.toString().trim().length()) {
                    return source.toString().trim();
                }
                return null;
            }


        };

        // Caps the field at 32 characters. Filters run in array order, so the character filter
        // sees input before the length cap.
        InputFilter maxlengthfilter = new InputFilter.LengthFilter(32);

        final String originalName;
        // Newer firmware gives the name through the network monitor. Older firmware takes it from
        // the current satellite, or null when there is none.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW)){
            originalName = ServiceLocator.get(BusinessManager.class).networkMonitor.getSatelliteName();
        } else {
            originalName = (ServiceLocator.get(BusinessManager.class).appState.getCurrentSatellite() != null)?
                    ServiceLocator.get(BusinessManager.class).appState.getCurrentSatellite().getName():
                    null;
        }

        View.OnClickListener affirmativePositiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null original name or an unchanged name leaves the dialog open and does
                // nothing. The comparison uses the raw text, while the name passed on is trimmed.
                if (originalName != null &&
                        !originalName.equals(nameEditText.getText().toString())) {
                    DisconnectingDialog dialog =
                            DisconnectingDialog.newInstance(getActivity(),
                                    AccountAction.CHANGE_NAME.getCode(),
                                    nameEditText.getText().toString().trim().toString());
                    dialog.show(getActivity().getFragmentManager(),
                            DisconnectingDialog.TAG);

                    RenameSatelliteDialog.this.dismiss();
                }
            }
        };

        // Prefills and selects the whole current name only once, so a restarted or recreated
        // dialog keeps what the user typed.
        if (!nameShown) {
            nameEditText.setText(originalName !=null ? originalName : "");

            nameEditText.setSelection(0, originalName != null ? originalName.length() : 0);
            nameShown = true;
        }
        affirmativeActionBtn.setOnClickListener(affirmativePositiveListener);

        setupNameValidation();
        //show keyboard
        DialogUtils.showSoftInput(getActivity(), nameEditText);
        // The filters are attached after the prefill, so on the first start the stored name is
        // shown without being filtered.
        nameEditText.setFilters(new InputFilter[] {inpf, maxlengthfilter});
    }


    /**
     * Replaces any earlier watcher, then forces a text change so the button's enabled state
     * matches the current text right away.
     */
    public void setupNameValidation(){

        if (nameWatcher != null)
            nameEditText.removeTextChangedListener(nameWatcher);
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                String filename = nameEditText.getText().toString().trim();

                // After every change, the button follows the helper's verdict on the trimmed text.
                boolean isValidName = MediaUtils2.isAlphanumericWithSpaces(filename, 4);
                affirmativeActionBtn.setEnabled(isValidName);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        nameEditText.addTextChangedListener(nameWatcher);

        // Setting the text again fires onTextChanged. It is skipped while a range is selected, as
        // right after the prefill, so that selection is kept.
        if (nameEditText.getSelectionStart() == nameEditText.getSelectionEnd())
            nameEditText.setText(nameEditText.getText());
    }

    /**
     * Called from the filter with one character at a time; an empty string counts as invalid.
     */
    private boolean isValidName(String strName) {
        if(!TextUtils.isEmpty(strName)){
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9 ]*$");
            Matcher matcher = pattern.matcher(strName);
            return matcher.matches();
        } else {
            return false;
        }
    }
}
