/*
 * Shows a single-choice list of sort orders, limited to those a caller allows, and reports a
 * changed choice to the host activity. Before display, the caller sets the allowed orders, whether
 * to use short labels, and the current order. onCreateView turns the matching entries of the full
 * catalogue from createSortOptions into RadioButtons numbered from 0, and onStart preselects the
 * current order. A tap maps the checked id back through sortOptions, notifies SortChangeListener
 * only when the order differs, and dismisses; a layout listener shrinks the scroll area to half
 * the screen once when the dismissive button is pushed out of view.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * creates instance of dialog allowing to sort items
 */
public class SortByDialog extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = SortByDialog.class.getSimpleName();

    /**
     * Set in onAttach only if the host activity implements SortChangeListener.
     */
    private SortChangeListener listener;
    /**
     * Subset of createSortOptions in catalogue order; position i matches RadioButton id i.
     */
    private List<SortOption> sortOptions;
    /**
     * Filter applied to the catalogue; it must be set before the view is built or onStart runs,
     * since both call contains on it.
     */
    @RuntimeMarker
    private List<SortOrder> allowedSortTypes;
    /**
     * When false, the ascending and descending title, date, size and extension entries each share
     * one label string.
     */
    @RuntimeMarker
    private boolean shortLabels;
    @RuntimeMarker
    private SortOrder sortType;
    /**
     * Position of sortType within sortOptions; it is left unchanged when sortType is absent from
     * the list.
     */
    private int selectedIndex;
    private RadioGroup radioGroup;
    /**
     * Reset in onCreateView so each new view can apply the half-height change once.
     */
    private boolean hintShown;

    public void setSortTypes(List<SortOrder> allowedSorts, boolean shortLabels) {
        this.allowedSortTypes = allowedSorts;
        this.shortLabels = shortLabels;
    }

    public void setSortType(SortOrder sortType) {
        this.sortType = sortType;
    }

    public interface SortChangeListener {
        public void onSortByChanged(SortOrder sortType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleUtils.putAnnotatedFields(this, outState);
    }

    /**
     * creates instance of SortByDialog
     * @param context the context from which method is called
     * @return instance of dialog
     */
    public static SortByDialog newInstance(Context context) {
        SortByDialog dialog = new SortByDialog();

        Bundle bundle = new Bundle();
        bundle.putString("key_dialog_title", context.getString(R.string.action_sort_by));
        bundle.putString("key_dialog_affirmative_action", context.getString(R.string.ok));
        bundle.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));
        bundle.putBoolean("key_add_dialog_dismissive_action", true);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Precedes the loop below, which reads shortLabels and allowedSortTypes.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        int radioButtonId = 0;
        hintShown = false;
        View dialog = super.onCreateView(inflater, container, savedInstanceState);
        sortOptions = new ArrayList<>();

        View sortByContainer = inflater.inflate(R.layout.sort_by_container, null);
        radioGroup = (RadioGroup) sortByContainer.findViewById(R.id.radio_group);
        for (SortOption sortOption : createSortOptions()) {
            // Example: allowing DEFAULT and SIZE_DESC yields two buttons with ids 0 and 1, and
            // sortOptions holds those two options in the same order.
            if(allowedSortTypes.contains(sortOption.getSortType())) {
                RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.channel_item, null);
                // Full-width params are set because the button is inflated without a parent.
                radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                radioButton.setId(radioButtonId++);
                radioButton.setText(sortOption.toString());
                radioGroup.addView(radioButton);
                sortOptions.add(sortOption);
            }
        }
        contentView.addView(sortByContainer);

        final NestedScrollView scrollView = (NestedScrollView) dialog.findViewById(R.id.content_wrapper);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getDialogLayout().getHitRect(rect);
                // show the scroll hint once when the dismissive button is out of view
                if (!hintShown && !dismissiveButton.getLocalVisibleRect(rect)) {
                    hintShown = true;
                    // The listener stays registered, so hintShown is what keeps this from running
                    // again on later layout passes.
                    DialogUtils.setHalfScreenHeight(scrollView, getActivity());
                }
            }
        });
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SortChangeListener) {
            listener = (SortChangeListener) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tapping an option selects it, so the OK button is hidden.
        affirmativeButton.setVisibility(View.GONE);

        // Rebuilds the filtered list the same way as onCreateView when that method has not yet
        // filled it.
        if (sortOptions == null) {
            sortOptions = new ArrayList<>();
            for (SortOption sortOption : createSortOptions()) {
                if(allowedSortTypes.contains(sortOption.getSortType())) {
                    sortOptions.add(sortOption);
                }
            }
        }


        // Example: with sortOptions [DEFAULT, SIZE_DESC] and sortType SIZE_DESC, selectedIndex
        // becomes 1.
        for (int i = 0; i < sortOptions.size(); i++) {
            if (sortOptions.get(i).getSortType().equals(sortType)) {
                selectedIndex = i;
                break;
            }
        }
        // Done before the listener is set, so the preselection does not report a change and close
        // the dialog.
        checkRadioButton(selectedIndex);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    /**
     * List order is the display order and, after filtering, fixes the button ids; labels are
     * resolved here, so shortLabels must already be set.
     */
    public List<SortOption> createSortOptions() {
        List<SortOption> sortOptions = new ArrayList<>();
        sortOptions.add(new SortOption(SortOrder.DEFAULT, getString(R.string.sort_default)));
        sortOptions.add(new SortOption(SortOrder.TITLE_ASC, getString(shortLabels ? R.string.sort_title_az : R.string.sort_title)));
        sortOptions.add(new SortOption(SortOrder.TITLE_DESC, getString(shortLabels ? R.string.sort_title_za : R.string.sort_title)));
        sortOptions.add(new SortOption(SortOrder.TRACK_ASC, getString(R.string.sort_track_asc)));
        sortOptions.add(new SortOption(SortOrder.TRACK_DESC, getString(R.string.sort_track_desc)));
        sortOptions.add(new SortOption(SortOrder.DATE_DESC, getString(shortLabels ? R.string.sort_date_newest : R.string.sort_date)));
        sortOptions.add(new SortOption(SortOrder.DATE_ASC, getString(shortLabels ? R.string.sort_date_oldest : R.string.sort_date)));
        sortOptions.add(new SortOption(SortOrder.DATETIME_ASC, getString(R.string.sort_datetime_asc)));
        sortOptions.add(new SortOption(SortOrder.DATETIME_DESC, getString(R.string.sort_datetime_desc)));
        sortOptions.add(new SortOption(SortOrder.SIZE_ASC, getString(shortLabels ? R.string.sort_size_smallest : R.string.sort_size)));
        sortOptions.add(new SortOption(SortOrder.SIZE_DESC, getString(shortLabels ? R.string.sort_size_largest : R.string.sort_size)));
        sortOptions.add(new SortOption(SortOrder.EXTENSION_ASC, getString(shortLabels ? R.string.sort_type_az : R.string.sort_type)));
        sortOptions.add(new SortOption(SortOrder.EXTENSION_DESC, getString(shortLabels ? R.string.sort_type_za : R.string.sort_type)));
        return sortOptions;
    }

    private void checkRadioButton(int index) {
        if (radioGroup != null) {
            // An index with no child yields null, leaving no button checked.
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId){
        // Ids were assigned as positions in sortOptions, so the checked id indexes it directly.
        SortOption sortOption = sortOptions.get(radioGroup.getCheckedRadioButtonId());
        // Reference comparison works because both options come from the same list; reselecting the
        // current order only dismisses.
        if (sortOption != null && sortOption != sortOptions.get(selectedIndex)) {
            listener.onSortByChanged(sortOption.getSortType());
        }
        dismiss();
    }

    /**
     * Pairs a SortOrder with its label; toString supplies the button text.
     */
    private class SortOption {
        private SortOrder sortType;
        private String label;

        private SortOption(SortOrder sortOrder, String label) {
            sortType = sortOrder;
            this.label = label;
        }

        private SortOrder getSortType() {
            return sortType;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
