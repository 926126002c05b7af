/*
 * Lets the user choose media-group filters for one content type and hands the chosen set back to
 * the caller. show packs the content type ordinal into the intent, adds a copy of the current
 * filters when there are any, and starts the activity with request code 201. onCreate forwards
 * both values to a FilterDataFragment as arguments. The dataFragment field points at that fragment
 * and is found again after recreation through lastAddedFragmentToBackStackTag. The OK action
 * collects the fragment's active categories and returns them with RESULT_OK.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.ui.fragments.FilterDataFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseActivity {

    public static void show(Activity parentActivity,
                            List<MediaGroup> currentDataFilters,
                            ContentListType currentContentType) {
        Intent intent = new Intent(parentActivity, FilterActivity.class);
        String dataTypeExtraParam =
                parentActivity.getString(R.string.param_current_data_type);
        String dataFiltersExtraParam =
                parentActivity.getString(R.string.param_current_data_filters);
        // Sent as an ordinal; onCreate turns it back into a ContentListType by indexing values(),
        // so the enum's order is part of this hand-off.
        intent.putExtra(dataTypeExtraParam, currentContentType.ordinal());
        DocumentLists<MediaGroup> documentLists = new DocumentLists<>();
        // With no current filters the extra is left out entirely, and onCreate then gives the
        // fragment no filter list.
        if (currentDataFilters.size() > 0) {
            List<MediaGroup> currentFilters = new ArrayList<>();
            currentFilters.addAll(currentDataFilters);
            documentLists.setItems(currentFilters);
            intent.putExtra(dataFiltersExtraParam, documentLists);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 201 is what the caller's onActivityResult receives for this screen.
        parentActivity.startActivityForResult(intent, 201);
    }

    /**
     * Stays null until a FilterDataFragment is created or re-attached; menu preparation, OK,
     * clear-all and Back all check for null.
     */
    private FilterDataFragment dataFragment;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Called for every fragment the manager attaches, including those it re-creates during
        // super.onCreate, so the field is rebound after a configuration change.
        restoreLastActiveFragmentInstance(fragment);
    }

    /**
     * Prefers the fragment registered under lastAddedFragmentToBackStackTag and falls back to the
     * one just attached; only a FilterDataFragment is kept, and the menu is invalidated so its
     * items reflect that fragment's state.
     */
    private void restoreLastActiveFragmentInstance(Fragment fragment) {
        //heuristic to discover the last active fragment instance and restore it
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment lastActiveFragment = fragmentManager.findFragmentByTag
                (lastAddedFragmentToBackStackTag);

        if (lastActiveFragment == null && fragment != null) {
            lastActiveFragment = fragment;
        }

        if (lastActiveFragment instanceof FilterDataFragment) {
            dataFragment = (FilterDataFragment) lastActiveFragment;
            supportInvalidateOptionsMenu();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because that call re-attaches saved fragments, and
        // onAttachFragment then looks them up by the tag field.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState, BaseActivity.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setTitle(R.string.action_filter_by);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            dataFragment = new FilterDataFragment();
            String dataTypeExtraParam =
                    getString(R.string.param_current_data_type);
            String dataFiltersExtraParam =
                    getString(R.string.param_current_data_filters);
            // Stays -1 when the intent carries no content type, and then no type goes into the
            // fragment's arguments.
            int passedDataType = -1;
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey(dataTypeExtraParam)) {
                    passedDataType = getIntent().getExtras().getInt(dataTypeExtraParam);
                }
                Bundle dataFragmentBundle = new Bundle();

                if (passedDataType > -1) {
                    dataFragmentBundle.putInt(dataTypeExtraParam,
                            passedDataType);
                }

                if (getIntent().getExtras().containsKey(dataFiltersExtraParam)) {
                    Serializable filters =
                            getIntent().getExtras().getSerializable(dataFiltersExtraParam);
                    if (filters != null) {
                        dataFragmentBundle
                                .putSerializable(dataFiltersExtraParam,
                                        (DocumentLists<MediaGroup>) filters);
                    }
                }
                // Arguments are set only when the intent has extras at all.
                dataFragment.setArguments(dataFragmentBundle);
            }

            // The same tag names this transaction and is used later by the lookup in
            // restoreLastActiveFragmentInstance.
            lastAddedFragmentToBackStackTag = dataFragment.getFragmentTAG();
            fragmentManager.beginTransaction().replace(R.id.fragmentFilterContainer, dataFragment,
                    lastAddedFragmentToBackStackTag).commit();
            AnalyticsTracker.sendFilteringAccessed(ContentListType.values()[passedDataType]);
            EventTracker.sendEvent("filter_screen");
        } else {
            // On recreation no new fragment is made; passing null means only the tag lookup can
            // rebind dataFragment.
            restoreLastActiveFragmentInstance(null);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu items are left untouched during unit tests.
        if (!SMApplication.isUnitTesting) {
            if (dataFragment != null) {
                // Clear-all is enabled only when some filter is selected, and it is hidden while
                // the fragment shows a category's details; without a fragment it is hidden.
                boolean shouldEnableOKAction = dataFragment.isAtLeastOneFilterSelected();
                boolean showClearAll = !dataFragment.isShowingCategoryDetails();

                menu.findItem(R.id.action_clear_all).setVisible(showClearAll);
                menu.findItem(R.id.action_clear_all).setEnabled(shouldEnableOKAction);
            } else {
                menu.findItem(R.id.action_clear_all).setVisible(false);
            }

            // OK stays enabled even when no filter is selected, so an empty list can be returned.
            menu.findItem(R.id.action_ok).setEnabled(true);
            menu.findItem(R.id.action_ok).setIcon(R.drawable.ic_done_white);

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_ok:
                if (dataFragment != null) {
                    Intent resultIntent = new Intent();
                    String dataFiltersExtraParam =
                            getString(R.string.param_current_data_filters);
                    DocumentLists<MediaGroup> documentLists = new DocumentLists<>();
                    // When a category's details are open, its selections are folded into the
                    // active categories first, so they are part of the returned list.
                    if (dataFragment.isShowingCategoryDetails()) {
                        // update current active categories
                        dataFragment.updateActiveCategories();
                    }
                    List<MediaGroup> updatedCategories = new ArrayList<>();
                    updatedCategories.addAll(dataFragment.getAlreadyActiveCategories());
                    documentLists.setItems(updatedCategories);
                    resultIntent.putExtra(dataFiltersExtraParam, documentLists);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                // Without a fragment, OK is consumed, but the activity stays open and sets no
                // result.
                return true;
            case R.id.action_clear_all:
                if (dataFragment != null) {
                    dataFragment.clearAllFilters();
                }
                // After clearing, clear-all falls through to the base handler.
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The fragment gets Back first; only when it declines, or when no fragment exists, does
        // the default Back close the activity.
        if (dataFragment == null || !dataFragment.handleBackButton()) {
            super.onBackPressed();
        }
    }
}
