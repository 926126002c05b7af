/*
 * Lets the user narrow remote content to one scope (all, videos, photos, music or documents) and
 * reports a changed choice to the host activity. The caller sets the current scope with
 * setFilterType. onCreateView builds one RadioButton per option from createOptions, and onStart
 * checks the button that matches that scope. A tap maps the checked id back to its option,
 * notifies FilterTypeListener only when the scope changed, and dismisses.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;

import java.util.ArrayList;
import java.util.List;

/**
 * creates instance to filter remote content by type
 */

public class RemoteContentFilterDialog extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener{

    public static final String TAG = RemoteContentFilterDialog.class.getSimpleName();

    /**
     * Set in onAttach only when the host activity implements FilterTypeListener; otherwise it
     * stays null.
     */
    private FilterTypeListener filterListener;
    private RadioGroup radioGroup;
    /**
     * Built by createOptions; position i in this list matches RadioButton id i.
     */
    private List<FilterOption> filterOptions;
    /**
     * Scope supplied through setFilterType; onStart searches the options for it to choose the
     * preselected button.
     */
    private SearchScope filterType;
    /**
     * Position of the preselected option; it keeps its last value when filterType matches no
     * option, which is 0 (ALL) on first start, e.g. when filterType was never set.
     */
    private int selectedIndex;

    public void setFilterType(SearchScope filterType){
        this.filterType = filterType;
    }

    public interface FilterTypeListener {
        void onFilterTypeChanged(SearchScope filterType);
    }

    /**
     * creates instance of RemoteContentFilterDialog
     * @param context the context from which method is called
     * @return instance of RemoteContentFilterDialog
     */
    public static RemoteContentFilterDialog newInstance(Context context){
        RemoteContentFilterDialog filterDialog = new RemoteContentFilterDialog();

        Bundle bundle = new Bundle();
        bundle.putString("key_dialog_title", context.getString(R.string.action_filter_by));
        bundle.putString("key_dialog_affirmative_action", context.getString(R.string.ok));
        bundle.putString("key_dialog_dismissive_action", context.getString(R.string.cancel));
        bundle.putBoolean("key_add_dialog_dismissive_action", true);
        filterDialog.setArguments(bundle);

        return filterDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState);
        View dialog = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent so it can be added to contentView below; each option becomes a
        // RadioButton whose id is its list position, so PHOTOS at position 2 gets id 2.
        View filterByContainer = inflater.inflate(R.layout.sort_by_container, null);
        radioGroup = (RadioGroup) filterByContainer.findViewById(R.id.radio_group);
        filterOptions = createOptions();
        for(int i=0;i<filterOptions.size();i++){
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.channel_item, null);
            radioButton.setId(i);
            radioButton.setText(filterOptions.get(i).toString());
            radioGroup.addView(radioButton);
        }
        contentView.addView(filterByContainer);

        NestedScrollView contentWrapper = (NestedScrollView) dialog.findViewById(R.id.content_wrapper);
        ViewGroup.LayoutParams params = contentWrapper.getLayoutParams();
        // Fixes the scrolling content area at 200dp, converted to pixels for the current screen
        // density.
        params.height = (int) DialogUtils.dpToPx(200.0F, getContext());
        contentWrapper.setLayoutParams(params);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FilterTypeListener) {
            filterListener = (FilterTypeListener) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Choosing happens by tapping an option, so the OK button is hidden.
        affirmativeButton.setVisibility(View.GONE);

        if (filterOptions == null) {
            filterOptions = createOptions();
        }


        // Example: with filterType VIDEOS the loop stops at index 1.
        for (int i = 0; i < filterOptions.size(); i++) {
            if (filterOptions.get(i).getFilterType().equals(filterType)) {
                selectedIndex = i;
                break;
            }
        }
        // Checking happens before the listener is attached, so the preselection does not fire
        // onCheckedChanged and close the dialog.
        checkRadioButton(selectedIndex);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    /**
     * creates list of filtering options
     * @return the list of filtering options
     */
    public List<FilterOption> createOptions(){
        // Insertion order is the display order and defines each option's button id: ALL 0, VIDEOS
        // 1, PHOTOS 2, MUSIC 3, DOCUMENTS 4.
        List<FilterOption> filterOptionsList = new ArrayList<>();
        filterOptionsList.add(new FilterOption(SearchScope.ALL, getString(R.string.menu_all)));
        filterOptionsList.add(new FilterOption(SearchScope.VIDEOS, getString(R.string.menu_videos)));
        filterOptionsList.add(new FilterOption(SearchScope.PHOTOS, getString(R.string.menu_photos)));
        filterOptionsList.add(new FilterOption(SearchScope.MUSIC, getString(R.string.menu_music)));
        filterOptionsList.add(new FilterOption(SearchScope.DOCUMENTS, getString(R.string.menu_documents)));
        return filterOptionsList;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Button ids equal list positions, so the checked id indexes filterOptions directly.
        FilterOption filterOption = filterOptions.get(radioGroup.getCheckedRadioButtonId());
        // Compared by reference with the preselected option object from the same list; choosing
        // the scope that is already active just closes the dialog without notifying.
        if (filterOption != null && filterOption != filterOptions.get(selectedIndex)) {
            filterListener.onFilterTypeChanged(filterOption.getFilterType());
        }
        dismiss();
    }

    private void checkRadioButton(int index) {
        if (radioGroup != null) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index);
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
    }

    private class FilterOption {
        private SearchScope filterType;
        private String label;

        private FilterOption(SearchScope sortOrder, String label) {
            this.filterType = sortOrder;
            this.label = label;
        }

        private SearchScope getFilterType() {
            return filterType;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
