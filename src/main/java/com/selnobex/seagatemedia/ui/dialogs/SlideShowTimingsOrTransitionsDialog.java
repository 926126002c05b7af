/*
 * Shows a single-choice list of slideshow options, either timings or transitions; tapping an entry
 * reports it and closes the dialog. Before the view is built, the caller passes the labels, the
 * preselected index and the mode through setOptions, and a listener through setListener. The three
 * annotated fields are written by putAnnotatedFields in onSaveInstanceState and read by
 * restoreAnnotatedFields at the start of onCreateView. Each RadioButton's id equals its position
 * in options, and the listener receives that id along with the mode flag.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;

public class SlideShowTimingsOrTransitionsDialog extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = SlideShowTimingsOrTransitionsDialog.class.getSimpleName();

    /**
     * Labels shown in order; they must be set before onCreateView, whose loop dereferences this
     * array.
     */
    @RuntimeMarker
    String[] options;
    /**
     * Position checked on start; an index past the last button leaves none checked.
     */
    @RuntimeMarker
    int selectedIndex;
    /**
     * Passed back to the listener so one callback can tell timings from transitions.
     */
    @RuntimeMarker
    boolean isTransitions;

    private RadioGroup radioGroup;
    /**
     * Not part of the saved state; when it is null, a selection only closes the dialog.
     */
    private SlideShowOptionListener listener;

    static public SlideShowTimingsOrTransitionsDialog newInstance(String title,
                                                                  String afKey,
                                                                  String disKey) {
        SlideShowTimingsOrTransitionsDialog dialog = new SlideShowTimingsOrTransitionsDialog();
        Bundle args = new Bundle();

        args.putString("key_dialog_title", title);
        args.putString("key_dialog_affirmative_action", afKey);
        args.putString("key_dialog_dismissive_action", disKey);
        args.putBoolean("key_add_dialog_dismissive_action", true);

        dialog.setArguments(args);
        return dialog;
    }

    public void setOptions(String[] options, int selectedIndex, boolean isTransitions) {
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.isTransitions = isTransitions;
    }

    public void setListener(SlideShowOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        View dialog = super.onCreateView(inflater, container, savedInstanceState);

        View filterByContainer = inflater.inflate(R.layout.sort_by_container, null);
        radioGroup = (RadioGroup) filterByContainer.findViewById(R.id.radio_group);

        // Button id i maps to options[i], e.g. the third label gets id 2, which is the optionId
        // the listener later receives.
        for(int i=0;i<options.length;i++){
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.channel_item, null);
            radioButton.setId(i);
            radioButton.setText(options[i]);
            radioGroup.addView(radioButton);
        }
        contentView.addView(filterByContainer);

        NestedScrollView contentWrapper = (NestedScrollView) dialog.findViewById(R.id.content_wrapper);
        ViewGroup.LayoutParams params = contentWrapper.getLayoutParams();
        // Caps the scroll area at 200dp converted to pixels.
        params.height = (int) DialogUtils.dpToPx(200.0F, getContext());
        contentWrapper.setLayoutParams(params);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleUtils.putAnnotatedFields(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(true);
        // Both the title and the OK button are hidden, so choosing an option is the only way to
        // confirm.
        titleView.setVisibility(View.GONE);
        affirmativeButton.setVisibility(View.GONE);
        // Checked before the listener is set, so the preselection does not immediately report and
        // dismiss.
        checkRadioButton(selectedIndex);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    private void checkRadioButton(int index) {
        if (radioGroup != null) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (listener != null) {
            listener.onSlideshowOptionSelected(radioGroup.getCheckedRadioButtonId(), isTransitions);
        }
        dismiss();
    }

    public interface SlideShowOptionListener {
        void onSlideshowOptionSelected(int optionId, boolean isTransitions);
    }
}
