/*
 * Runs an advanced search screen with one tab per SettingScope: a category tab, optionally limited
 * to a folder, and an "everywhere" tab, each showing a RemoteContentFragment cached by the pager
 * adapter. The launch intent built by show carries a data type ordinal, a folder URL and a scope
 * ordinal, which the first onCreate turns into tab titles and folder-search state. Typing in the
 * SearchView rebuilds the history drop-down after a short pause, while submitting stores the query
 * in a history list kept in PreferenceStore and passes it to the selected tab's fragment. Opening
 * a result swaps the tab area for a fragment container, and back press swaps it back and, after a
 * recreation, reselects the saved tab and scroll position.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.business.service.ServiceListener2;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.ui.adapters.HistorySuggestionCursorAdapter;
import com.selnobex.seagatemedia.ui.components.NonSwipeableViewPager;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.ui.playback.MusicPlaybackProvider;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.display.SettingScope;
import com.selnobex.seagatemedia.util.SearchMetaUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * Acts as the MusicPlaybackProvider for its fragments by handing out the playback service that the
 * connector listener last delivered.
 */
public class SearchActivity extends CommonActionActivity implements MusicPlaybackProvider {

    /**
     * Queries shorter than this are refused with a toast in onSearchSubmitted, and that toast
     * quotes this value minus one.
     */
    public static final int MIN_SEARCH_CHARS = 2;

    /**
     * Column that holds each history string in the suggestion cursor; the adapter maps it to
     * text1, and a suggestion click reads it back by this name.
     */
    public static String HISTORY_COLUMN = "searchHistory";
    /**
     * Once the history holds this many entries, adding a new one first drops the oldest
     * MAX_OLD_SUGGESTION_CLEAR_SIZE, so 1000 entries become 950 and then 951.
     */
    private static final int MAX_SUGGESTION_LIST_SIZE = 1000;
    /**
     * Milliseconds the suggestion rebuild waits after the last text change, since each change
     * removes the pending task before posting it again.
     */
    private static final int SUGGESTION_FEED_DELAY = 500;
    /**
     * Only the newest this many history entries are scanned when the drop-down is built, so it
     * shows at most this many rows plus the clear-history row.
     */
    private static final int MAX_DISPLAYED_SUGGESTIONS = 10;
    private static final int MAX_OLD_SUGGESTION_CLEAR_SIZE = 50;

    /**
     * Static, so it outlives the instance that set it: onCreate sets it when recreated from saved
     * state, and it is cleared when the saved tab is restored or the user picks a different tab.
     */
    private static volatile boolean rotateDetected = false;

    /**
     * Created with the activity on the main thread, so the debounced suggestion task runs there as
     * well.
     */
    private Handler mHandler = new Handler();

    /**
     * Tab titles indexed by SettingScope code; on first creation initTabsTitles fills it, and the
     * same array is handed to the pager adapter, whose getCount is its length.
     */
    @RuntimeMarker
    private CharSequence[] titles = new CharSequence[SettingScope.values().length];
    private ScreenSlidePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Selected tab index, also used as a SettingScope code by getCurrentFragment and
     * updateFolderSearchModeState, so page order must match the scope codes.
     */
    @RuntimeMarker
    private int tabPosition;

    private FrameLayout fragmentContainer;
    private LinearLayout searchTabsContainer;
    private SuggestionsFeedTask suggestionsFeedTask;

    /**
     * Starts as the empty cursor the adapter is built with; populateAdapter replaces it with a new
     * cursor on every rebuild and hands that to the adapter, so click positions index this field.
     */
    private MatrixCursor historyCursor;
    private HistorySuggestionCursorAdapter mAdapter;

    /**
     * Last query that passed the length check; the next field holds the live text of the search
     * field, which changes on every keystroke. Both are cleared when the search item collapses.
     */
    private String mCurrentSearchQuery;
    private String mCurrentSearchText;

    /**
     * Copies taken in onSaveInstanceState; onCreateOptionsMenu writes them back into the search
     * field and the current fields once, then sets them to null.
     */
    @RuntimeMarker
    private String mSavedSearchQuery;
    @RuntimeMarker
    private String mSavedSearchText;

    /**
     * Scope read from the launch intent and passed along with every submitted query.
     */
    @RuntimeMarker
    protected SearchScope filterType;

    /**
     * True only while the category tab is in use with a non-empty folder URL;
     * updateFolderSearchModeState and the pager's getItem both write it.
     */
    @RuntimeMarker
    private boolean isFolderSearchMode;
    @RuntimeMarker
    private ContentListType dedicatedCategoryDataType;
    @RuntimeMarker
    private String folderSearchUrl = "";

    /**
     * Search history, oldest first, each new query appended at the end; it is saved whole under
     * "ADVANCED_SEARCH_HISTORY" after every change.
     */
    @RuntimeMarker
    private LinkedList<String> suggestions;

    /**
     * Records whether the fragment container was last shown, so initTabsLayout can pick the same
     * container after a recreation.
     */
    @RuntimeMarker
    private boolean shouldShowNavigationContainer;
    /**
     * Scroll state of the tab list saved before a show-all page opens; setPrimaryItem applies it
     * once when restoring and then clears it.
     */
    @RuntimeMarker
    private Parcelable mainSearchDataViewRestore;

    /**
     * Null until the connector reports a connection, and reset to null on disconnect.
     */
    private MusicPlaybackService mPlaybackService;
    /**
     * Added to the connector in onStart and removed in onStop, so the service reference is only
     * refreshed while the activity is started.
     */
    private ServiceListener2<MusicPlaybackService> mServiceCosumer = new ServiceListener2<MusicPlaybackService>() {
        @Override
        public void onServiceConnected(MusicPlaybackService service) {
            mPlaybackService = service;
        }

        @Override
        public void onServiceDisconnected() {
            mPlaybackService = null;
        }
    };
    private MusicServiceConnector musicServiceConnection;

    public SearchActivity() {
        super();
        suggestions = new LinkedList<>();
        // CursorAdapter requires an _id column, so the cursor carries BaseColumns._ID beside the
        // history text.
        historyCursor = new MatrixCursor(
            new String[]
                {
                    BaseColumns._ID,
                    HISTORY_COLUMN
                });
    }

    /**
     * Builds and starts the search intent. currentDataType must be non-null because its ordinal is
     * always stored, the folder URL is stored under its resource key even when null, and the scope
     * ordinal is stored only when filterType is non-null.
     */
    public static void show(Activity acitivity, ContentListType currentDataType,
                            String folderSearchUrl, SearchScope filterType) {
        Intent newIntent = new Intent(acitivity, SearchActivity.class);
        String dataTypeKeyString = acitivity.getString(R.string.param_current_data_type);
        String folderUrlKeyString = acitivity.getString(R.string.param_advance_search_folder_url);

        if (!TextUtils.isEmpty(folderUrlKeyString)) {
            newIntent.putExtra(folderUrlKeyString, folderSearchUrl);
        }
        newIntent.putExtra(dataTypeKeyString, currentDataType.ordinal());

        String filterKey = "key_param_advance_search_folder_filtering";
        if (!TextUtils.isEmpty(filterKey) & filterType != null) {
            newIntent.putExtra(filterKey, filterType.ordinal());
        }

        // Opens the search screen without the usual transition animation.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        acitivity.startActivity(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the annotated fields before super.onCreate and before any view is built, so
        // initTabsLayout and the pager adapter see the saved tab position, titles and container
        // flag.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState, BaseActivity.class);

        super.onCreate(savedInstanceState);

        // A display-options mask of DISPLAY_SHOW_TITLE with a value of 0 turns off only the title
        // flag and leaves other action-bar options unchanged.
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setElevation(0);

        setContentView(R.layout.search_layout);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.search_pager);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        searchTabsContainer = (LinearLayout) findViewById(R.id.searchTabsContainer);

        // On first creation, history and titles come from preferences and the intent. After a
        // recreation they come from restored fields, and rotateDetected tells onResume to reselect
        // the saved tab.
        if (savedInstanceState == null) {
            rotateDetected = false;

            initSavedSuggestionsList();
            initTabsTitles();
        } else {
            rotateDetected = true;
        }

        final String[] from = new String[]{HISTORY_COLUMN};
        final int[] to = new int[]{android.R.id.text1};
        mAdapter = new HistorySuggestionCursorAdapter(SearchActivity.this, R.layout
            .simple_list_item_cursor, historyCursor, from, to);

        // The adapter reads titles by reference, and its length fixes the number of pages.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);

        // Must follow setAdapter, because setupWithViewPager builds the tabs from the adapter's
        // page titles.
        initTabsLayout(savedInstanceState);

        this.setTitle(!TextUtils.isEmpty(mTitle) ? mTitle.toString() : "");

        // Only fetched here; the listener is attached in onStart.
        musicServiceConnection = ServiceLocator.get(MusicServiceConnector.class);
    }

    /**
     * Replaces the in-memory history with the stored list; if the store returns null the history
     * stays empty.
     */
    private void initSavedSuggestionsList() {
        suggestions.clear();

        PreferenceStore preferences = ServiceLocator.get(PreferenceStore.class);
        LinkedList<String> excessedList = preferences
            .getStringList("ADVANCED_SEARCH_HISTORY");
        if (excessedList != null) {
            suggestions.addAll(excessedList);
        }
    }

    /**
     * Fills the category and everywhere titles from the launch intent. When the data type extra is
     * absent, the category title stays empty, dedicatedCategoryDataType stays null and filterType
     * is not set. For example, a SEARCH_FILE_SYSTEM_META type with a non-empty folder URL turns
     * folder search mode on.
     */
    private void initTabsTitles() {
        String dataTypeTitle = "";
        String everywhereTitle = getString(R.string.menu_everywhere);
        String dataTypeKeyString = getString(R.string.param_current_data_type);
        String folderUrlKeyString = getString(R.string.param_advance_search_folder_url);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras()
            .containsKey(dataTypeKeyString)) {

            int currentType = getIntent().getExtras().getInt(dataTypeKeyString);
            // An ordinal of -1 stands for no dedicated type and leaves the field null.
            dedicatedCategoryDataType = currentType != -1 ? ContentListType.values()
                    [currentType] : null;

            // Bundle.getInt returns 0 when the extra is missing, so an intent sent without a scope
            // selects the first SearchScope constant.
            int filterType = getIntent().getExtras().getInt("key_param_advance_search_folder_filtering");
            this.filterType = SearchScope.values()[filterType];

            isFolderSearchMode = false;

            if (getIntent().getExtras().containsKey(folderUrlKeyString)) {
                folderSearchUrl = getIntent().getExtras()
                    .getString(folderUrlKeyString, "");

                boolean hasDedicatedType = dedicatedCategoryDataType != null;
                if (hasDedicatedType) {
                    if (dedicatedCategoryDataType == ContentListType.SEARCH_FILE_SYSTEM_META &&
                        !TextUtils.isEmpty(folderSearchUrl)) {
                        isFolderSearchMode = true;
                    }
                }
            }

            dataTypeTitle = getTabCategoryName();
            // Analytics are sent only when the intent carries a data type.
            AnalyticsTracker.sendSearchAccessed(dedicatedCategoryDataType);
            EventTracker.sendEvent("search_screen");
        }

        titles[SettingScope.CATEGORY.getCode()] = dataTypeTitle;

        titles[SettingScope.GLOBAL.getCode()] = everywhereTitle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        musicServiceConnection.addListener(mServiceCosumer, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        musicServiceConnection.removeListener(mServiceCosumer);
    }
    /**
     * Clears search focus before super.onResume, then runs the one-time tab restore if a
     * recreation left it pending.
     */
    @Override
    protected void onResume() {
        clearSearchFocus();
        super.onResume();
        restoreTabSelectionAndRequestData(false);
    }

    /**
     * Acts only once after a recreation, and only while the tab container is visible, because it
     * clears rotateDetected. Posting to tabLayout runs the work after the views already queued on
     * the UI thread have been handled. It reselects the saved tab, tells the adapter whether to
     * restore the scroll state, and resubmits the live text as a tab change so the fragment
     * reloads its results.
     */
    private void restoreTabSelectionAndRequestData(final boolean restorePosAfterNavRotate) {
        boolean openNavContainer = searchTabsContainer != null && searchTabsContainer
            .getVisibility() == View.VISIBLE;

        if (rotateDetected && openNavContainer) {
            rotateDetected = false;

            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setScrollPosition(tabPosition, 0.0f, true);
                    tabLayout.getTabAt(tabPosition).select();

                    if (viewPager != null && pagerAdapter != null) {
                        viewPager.setCurrentItem(tabPosition);
                        pagerAdapter.setPositionRestoreNeededAfterRotateInNav(restorePosAfterNavRotate);
                    }

                    if (!TextUtils.isEmpty(mCurrentSearchText)) {
                        onSearchSubmitted(mCurrentSearchText, true);
                    }
                }
            });

        }
    }

    /**
     * A title id of -1 means the type has no title, giving an empty tab label.
     */
    private String getTabCategoryName() {
        int dataTypeTitle = ContentListType.getTitleResId(dedicatedCategoryDataType);
        return dataTypeTitle != -1 ? getString(dataTypeTitle) : "";
    }

    @Override
    public MusicPlaybackService getMusicPlaybackService() {
        return mPlaybackService;
    }

    /**
     * After a recreation the saved container flag decides which view comes back; a fresh start
     * always shows the tabs.
     */
    private void initTabsLayout(Bundle savedInstanceState) {
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);

        if (savedInstanceState != null) {
            if (shouldShowNavigationContainer) {
                showNavigationContainers();
            } else {
                showAdvanceSearchContainers();
            }
        } else {
            showAdvanceSearchContainers();
        }

        // Moving to a different tab cancels any pending rotation restore. tabPosition is updated
        // before updateFolderSearchModeState reads it, and unless a restore is pending, the live
        // text is resubmitted to the newly shown fragment.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getPosition() != tabPosition) {
                    rotateDetected = false;

                    if (pagerAdapter != null) {
                        pagerAdapter.setPositionRestoreNeededAfterRotateInNav(false);
                    }
                }

                tabPosition = tab.getPosition();
                updateFolderSearchModeState();
                viewPager.setCurrentItem(tabPosition);

                if (!rotateDetected && pagerAdapter != null && pagerAdapter.getCurrentFragment()
                    != null) {
                    processSearchExpanded();
                    if (!TextUtils.isEmpty(mCurrentSearchText)) {
                        onSearchSubmitted(mCurrentSearchText, true);
                    }
                }
            }


            // Reselecting only brings the pager back to that tab, with no new search.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();

                if (viewPager != null) {
                    viewPager.setCurrentItem(tabPosition);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Handles back in two modes. With the fragment container shown, action mode is dismissed
     * first, then the fragment may consume the press. Otherwise, stepping back from the tab pager
     * moves one page left and finishes from the first page, so from tab 1 one press shows tab 0
     * and a second press closes the screen.
     */
    @Override
    public void onBackPressed() {

        boolean yieldingToSearch = fragmentContainer != null && fragmentContainer
            .getVisibility() == View.VISIBLE;

        if (yieldingToSearch) {

            if (mDataFragment != null) {

                if (mDataFragment.isActionModeDisplayed()) {
                    mDataFragment.dismissActionModeOnNavigationEvent();
                } else {

                    boolean nonOverridden = mDataFragment.handleBackButton();
                    if (!nonOverridden) {
                        boolean popTabContainer = false;
                        // Taken together, the flags below pop back to the tabs when the fragment
                        // is not used as a child, or when it is an advanced-search show-all child,
                        // and in either case only if it is not a show-all parent; every other case
                        // goes to the default back handling.
                        boolean rootBacking = mDataFragment.isRootFragment() && !mDataFragment
                            .isRootUsedAsChildFragment();
                        boolean childFragmentBacking = mDataFragment.isRootUsedAsChildFragment()
                            && mDataFragment.isAdvanceSearchMode()
                            && mDataFragment.isSearchShowAllMode();
                        boolean searchShowAllNavPop = rootBacking || childFragmentBacking;

                        boolean searchShowAllRootWithNonRootRootContent =
                            !searchShowAllNavPop && !mDataFragment
                                .isRootUsedAsChildFragment();
                        boolean rootInTo = searchShowAllRootWithNonRootRootContent;

                        boolean viewAllAsParent = mDataFragment.isSearchShowAllAsParent();

                        if (!mDataFragment.isActionModeDisplayed() &&
                            (searchShowAllNavPop || rootInTo)) {
                            if (!viewAllAsParent) {
                                popTabContainer = true;
                            }
                        }

                        if (popTabContainer) {
                            // Pops synchronously so the container swap and tab restore that follow
                            // see the fragment stack after the pop; the restore only acts if a
                            // recreation left rotateDetected set.
                            getSupportFragmentManager().popBackStackImmediate();

                            showAdvanceSearchContainers();
                            restoreTabSelectionAndRequestData(true);
                        } else {
                            super.onBackPressed();
                        }
                    }
                }
            }
        } else {
            if (viewPager != null) {
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        }
    }

    /**
     * Copies the live query and text into the saved fields before super.onSaveInstanceState runs;
     * onCreateOptionsMenu later reads these copies.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mSavedSearchQuery = mCurrentSearchQuery;
        mSavedSearchText = mCurrentSearchText;

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String queryString = intent.getStringExtra(SearchManager.QUERY);

            if (searchView != null) {
                // Passing true submits the query through the query listener, which runs
                // onSearchSubmitted.
                searchView.setQuery(queryString, true);
                clearSearchFocus();
            }
        }
    }

    /**
     * Builds the search menu. The search item and view are shown only while the tab container is
     * visible, the history adapter is attached, and any text saved before a recreation is put
     * back. It also sets up the rule that a tap on row 0 clears the history.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.advanced_search_menu, menu);

        boolean showNavigation = searchTabsContainer != null && searchTabsContainer
            .getVisibility() == View.VISIBLE;

        // The cast button is skipped in unit tests, and onPrepareOptionsMenu checks the same flag
        // before it touches mCastButton.
        if (!SMApplication.isUnitTesting) {
            mCastButton = videoCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
            mediaRouteProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
        }

        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(showNavigation);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setVisibility(showNavigation ? View.VISIBLE : View.GONE);

        clearSearchFocus();

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchExpandListener());

        SearchQueryListener searchQueryListener = new SearchQueryListener();
        searchView.setOnQueryTextListener(searchQueryListener);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // These IME flags keep the keyboard from switching to the full-screen extract editor, for
        // example in landscape.
        int nImeOptions = searchView.getImeOptions();
        nImeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        nImeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
        searchView.setImeOptions(nImeOptions);

        searchView.setSuggestionsAdapter(mAdapter);

        if (showNavigation) {
            searchView.setIconifiedByDefault(false);
        }

        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView
            .findViewById(com.connectsdk.R.id.search_src_text);

        if (searchTextView != null) {
            // Fills the drop-down with the most recent history before anything is typed.
            populateAdapter("");
            searchTextView.setHintTextColor(Color.WHITE);
            searchTextView.setTextColor(Color.WHITE);

            // Text saved across a recreation takes priority over the last submitted query.
            if (!TextUtils.isEmpty(mSavedSearchText)) {
                searchTextView.setText(mSavedSearchText);
            } else if (!TextUtils.isEmpty(mCurrentSearchQuery)) {
                searchTextView.setText(mCurrentSearchQuery);
            }

            // A threshold of 0 lets the history drop-down show before anything is typed
            try {
                // Reflection on a private field; any failure is caught and printed, and the field
                // keeps its default threshold.
                Field mThreshold = searchTextView.getClass().getDeclaredField("mThreshold");
                mThreshold.setAccessible(true);
                mThreshold.set(searchTextView, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the field is already focused and expanded, as after a recreation, the history
            // list opens at once.
            if (searchMenuItem.getActionView().isFocused() && searchMenuItem.isActionViewExpanded()) {
                searchTextView.showDropDown();
            }
        }

        // getIdentifier returns 0 when the platform has no such view, in which case the background
        // is left as it is.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        if (searchPlateId != 0) {
            View searchPlateView = searchView.findViewById(searchPlateId);
            if (searchPlateView != null) {
                searchPlateView.setBackgroundResource(R.drawable.textfield_searchview_holo_light);
            }
        }

        // Puts the saved text back without submitting it. The field keeps focus only when that
        // text differs from the last submitted query, for example "jaz" typed after "jazz" was
        // searched. The saved copies then move to the current fields and are cleared, so a later
        // menu rebuild does not apply them again.
        if (!TextUtils.isEmpty(mSavedSearchText)) {
            boolean searchQueryChanged =
                mSavedSearchQuery == null || !mSavedSearchQuery.equals(mSavedSearchText);

            if (showNavigation && searchMenuItem.isActionViewExpanded()) {
                onSearchRequested();
            }

            searchView.setQuery(mSavedSearchText, false);

            if (!searchQueryChanged) {
                clearSearchFocus();
            }

            mCurrentSearchQuery = mSavedSearchQuery;
            mCurrentSearchText = mSavedSearchText;

            mSavedSearchQuery = null;
            mSavedSearchText = null;
        } else if (TextUtils.isEmpty(mSavedSearchText) && showNavigation && searchMenuItem.isActionViewExpanded()) {
            onSearchRequested();
        }

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true consumes keyboard selection of a row, so the field text does not
                // change.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The first row is the "clear history" entry
                if (position == 0) {
                    suggestions.clear();
                    PreferenceStore preferences = ServiceLocator.get(PreferenceStore.class);
                    preferences
                        .putStringList("ADVANCED_SEARCH_HISTORY", suggestions);
                    populateAdapter("");
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Row positions match this cursor because populateAdapter gave this same
                    // cursor to the adapter. Passing true to setQuery submits the chosen entry.
                    historyCursor.moveToPosition(position);
                    String selectedString = historyCursor
                        .getString(historyCursor.getColumnIndex(HISTORY_COLUMN));
                    searchView.setQuery(selectedString, true);
                }
                return true;
            }
        });

        // If the tabs are shown but the search item has not been expanded, the hint and search
        // mode are still applied to the current fragment.
        if (showNavigation && !searchMenuItem.isActionViewExpanded()) {
            processSearchExpanded();
        }

        clearSearchFocus();
        return true;
    }

    /**
     * In unit tests the cast item is left as it is. Otherwise it is hidden for a local-content
     * fragment unless a cast session is connected, and in all other cases follows canShowCastIcon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!SMApplication.isUnitTesting) {
            boolean isLocalSearch = mDataFragment instanceof LocalContentFragment;
            boolean canShowCastIcon = CastLaunchManager.canShowCastIcon();
            boolean isCasted = CastLaunchManager.getInstance().isConnected();

            if (isLocalSearch && !isCasted) {
                mCastButton.setEnabled(false);
                mCastButton.setVisible(false);
            } else {
                mCastButton.setEnabled(canShowCastIcon);
                mCastButton.setVisible(canShowCastIcon);
            }
        }

        // While the tab container is visible, only the search item is shown and the listing
        // actions are hidden. When it is hidden, each action follows the matching base-class
        // check.
        boolean inNavigationMode = searchTabsContainer != null && searchTabsContainer
            .getVisibility() == View.VISIBLE;

        menu.findItem(R.id.action_search)
            .setVisible(inNavigationMode);

        menu.findItem(R.id.action_view_grid)
            .setVisible(!inNavigationMode && showGridViewAction());

        menu.findItem(R.id.action_view_list)
            .setVisible(!inNavigationMode && showListViewAction());

        menu.findItem(R.id.action_new_playlist)
            .setVisible(!inNavigationMode && showNewPlaylist());

        menu.findItem(R.id.action_new_slideshow)
            .setVisible(!inNavigationMode && showNewSlideshow());

        boolean showReorderPlaylist = !inNavigationMode && showReorderPlaylist();
        if (showReorderPlaylist) {
            menu.findItem(R.id.edit_playlist).setVisible(mDataFragment
                .isPlaylistReorderAvailable());
            menu.findItem(R.id.edit_slideshow).setVisible(mDataFragment
                .isSlideshowReorderAvailable());
        } else {
            menu.findItem(R.id.edit_playlist).setVisible(false);
            menu.findItem(R.id.edit_slideshow).setVisible(false);
        }

        menu.findItem(R.id.action_sort)
            .setVisible(!inNavigationMode && showSortAction());

        menu.findItem(R.id.action_refresh)
            .setVisible(!inNavigationMode);

        menu.findItem(R.id.action_select_item)
            .setVisible(!inNavigationMode && showActionModeAction());

        menu.findItem(R.id.action_new_folder)
            .setVisible(!inNavigationMode && isNewFolderAvailable());

        menu.findItem(R.id.action_help)
            .setVisible(!inNavigationMode);

        // The queue item appears only while connected and only when the device is a Chromecast.
        boolean showQueue = CastLaunchManager.getInstance().isConnected() &&
            CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST;
        menu.findItem(R.id.action_queue).setVisible(showQueue);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A query already in history is neither added again nor moved to the end. A new one is
     * appended and the whole list saved, after the oldest 50 are dropped when the list is at its
     * cap.
     */
    private void appendAdapter(String text) {
        boolean isListFull = suggestions.size() >= MAX_SUGGESTION_LIST_SIZE;

        if (!suggestions.contains(text)) {
            if (isListFull) {
                suggestions.subList(0, MAX_OLD_SUGGESTION_CLEAR_SIZE).clear();
            }

            suggestions.add(text);

            PreferenceStore preferences = ServiceLocator.get(PreferenceStore.class);
            preferences.putStringList("ADVANCED_SEARCH_HISTORY", suggestions);
        }
    }

    /**
     * Builds a fresh cursor from the newest MAX_DISPLAYED_SUGGESTIONS entries, oldest first. An
     * empty query keeps all of them, and any other query keeps those that start with it ignoring
     * case. The clear-history row goes first only if at least one entry is kept, so with 12
     * entries and query "ro", indices 2 to 11 are scanned and only those starting with "ro" become
     * rows after the header.
     */
    private void populateAdapter(String query) {
        String header = getResources().getString(R.string.clear_advanced_history);

        historyCursor = new MatrixCursor(new String[]{BaseColumns._ID, HISTORY_COLUMN});

        int listPosition = 0;
        int suggestionSize = suggestions.size();
        // Skips older entries: with 15 entries scanning starts at index 5, and with 4 entries it
        // starts at 0.
        listPosition = suggestionSize >= MAX_DISPLAYED_SUGGESTIONS ?
            suggestionSize - MAX_DISPLAYED_SUGGESTIONS : listPosition;
        boolean headerAdded = false;

        while (listPosition < suggestionSize) {
            if (TextUtils.isEmpty(query)) {
                if (!headerAdded) {
                    headerAdded = true;
                    historyCursor.addRow(new Object[]{0, header});
                }

                historyCursor.addRow(new Object[]{listPosition, suggestions.get(listPosition)});
            } else if (suggestions.get(listPosition).toLowerCase().startsWith(query.toLowerCase())) {
                if (!headerAdded) {
                    headerAdded = true;
                    historyCursor.addRow(new Object[]{0, header});
                }

                historyCursor.addRow(new Object[]{listPosition, suggestions.get(listPosition)});
            }

            listPosition++;
        }

        if (mAdapter != null) {
            mAdapter.changeCursor(historyCursor);
        }

        // Hides the history icon inside the search view whenever the list is rebuilt.
        if (searchView != null && searchView.findViewById(R.id.history_search_view_icon) != null) {
            searchView.findViewById(R.id.history_search_view_icon).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the current fragment's hint in white and switches that fragment into search mode. It
     * always returns true, which lets the action item expand.
     */
    private boolean processSearchExpanded() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {

            // A hint id of -1 means the fragment has no hint, in which case the existing hint
            // stays.
            if (pagerAdapter.getCurrentFragment().getSearchHint() != -1 && searchView != null) {
                searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources()
                    .getString(pagerAdapter.getCurrentFragment().getSearchHint()) + "</font>"));

                if (searchView.hasFocus()) {
                    clearSearchFocus();
                }
            }

            pagerAdapter.getCurrentFragment().setSearchModeOn(true, false);
            setTitle("");
        }

        return true;
    }

    /**
     * Forgets both the submitted query and the live text and turns search mode off. It returns
     * true so the item is allowed to collapse.
     */
    private boolean processSearchCollapse() {

        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            mCurrentSearchQuery = null;
            mCurrentSearchText = null;
            pagerAdapter.getCurrentFragment().setSearchModeOn(false, false);
            clearSearchFocus();
        }
        return true;
    }

    /**
     * Does nothing until a fragment is current. A query shorter than MIN_SEARCH_CHARS, including
     * an empty one, only shows a toast quoting 1. A valid query is recorded in history and passed
     * to the current fragment along with that fragment's server search type, folder mode and URL,
     * the scope, and whether a tab change caused the call.
     */
    private synchronized void onSearchSubmitted(String query, boolean tabsChange) {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            if (!TextUtils.isEmpty(query) && query.length() >= MIN_SEARCH_CHARS) {

                mCurrentSearchQuery = query;
                appendAdapter(mCurrentSearchQuery);
                // Recomputed from the selected tab so a category folder search is not applied to
                // the global tab.
                updateFolderSearchModeState();

                pagerAdapter.getCurrentFragment()
                    .onAdvanceSearchCriteriaSubmitted(mCurrentSearchQuery, pagerAdapter
                        .getCurrentFragment().getServerSearchType(), isFolderSearchMode,
                        folderSearchUrl, tabsChange, filterType);
                clearSearchFocus();
            } else {
                int minSearch = MIN_SEARCH_CHARS - 1;
                String minSearchChars = String.format(getString(R.string.advance_search_min_search_size), String.valueOf(minSearch));

                Toast.makeText(getApplication(), minSearchChars, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Swaps to the fragment container before the base class adds the child, so the child is
     * visible; nothing happens without a container.
     */
    @Override
    public void onChildFragmentRequested(DataFragment fragment, FileEntry dataItemToShow) {
        if (null != fragmentContainer) {
            showNavigationContainers();
            super.onChildFragmentRequested(fragment, dataItemToShow);
        }
    }

    @Override
    public void onSearchShowAllFragmentRequested(DataFragment fragment, FileEntry searchShowAllItem,
                                                 String query, boolean inFolder, String folderUrl) {
        if (null != fragmentContainer) {

            // Saves the tab list's scroll state before leaving it so that back navigation can
            // return to the same place.
            mainSearchDataViewRestore = fragment.getDataView()
                .getRecyclerViewLayoutManager().onSaveInstanceState();

            updateFolderSearchModeState();

            showNavigationContainers();
            // The folder flag passed on is this activity's value just recomputed from the selected
            // tab.
            super.onSearchShowAllFragmentRequested(fragment, searchShowAllItem, query, isFolderSearchMode, folderUrl);
        }
    }

    /**
     * The category tab searches within the folder when a folder URL exists, and the global tab
     * never does. A code that matches no scope sets the flag to false, while a scope matched by
     * neither case leaves it unchanged.
     */
    private void updateFolderSearchModeState() {
        SettingScope scope = SettingScope.fromCode(tabPosition);
        if (scope != null) {
            switch (scope) {
                case CATEGORY:
                    isFolderSearchMode = !TextUtils.isEmpty(folderSearchUrl);
                    break;
                case GLOBAL:
                    isFolderSearchMode = false;
                    break;
                default:
                    break;
            }
        } else {
            isFolderSearchMode = false;
        }
    }

    /**
     * Shows the tabs and hides the fragment container, with the action-bar title off.
     */
    private void showAdvanceSearchContainers() {
        hideNavigationUI();
        showAdvanceSearchUI();
        this.setTitle("");
        enableAppCompatActivityTitle(false);
    }

    /**
     * The reverse swap: shows the fragment container and turns the action-bar title back on.
     */
    private void showNavigationContainers() {
        hideAdvanceSearchUI();
        showNavigationUI();
        enableAppCompatActivityTitle(true);
    }

    private void enableAppCompatActivityTitle(boolean enable) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(enable);
        }
    }

    /**
     * Records the flag for recreation and invalidates the menu, so onPrepareOptionsMenu recomputes
     * which items are visible.
     */
    private void showNavigationUI() {
        if (fragmentContainer != null) {
            shouldShowNavigationContainer = true;
            fragmentContainer.setVisibility(View.VISIBLE);
            searchTabsContainer.requestFocus();

            clearSearchFocus();
        }

        supportInvalidateOptionsMenu();
    }

    private void hideNavigationUI() {
        if (fragmentContainer != null) {
            shouldShowNavigationContainer = false;
            fragmentContainer.setVisibility(View.GONE);
            fragmentContainer.clearFocus();

            clearSearchFocus();
        }

        supportInvalidateOptionsMenu();
    }

    /**
     * Changes visibility only when the container is not already shown, and keeps the search field
     * expanded.
     */
    private void showAdvanceSearchUI() {

        if (null != searchTabsContainer) {
            boolean tabsContainerNonVisible = searchTabsContainer
                    .getVisibility() != View.VISIBLE;
            if (tabsContainerNonVisible) {
                searchTabsContainer.setVisibility(View.VISIBLE);
                searchTabsContainer.requestFocus();
            }
        }

        if (tabLayout != null) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        if (searchView != null) {
            searchView.setIconifiedByDefault(false);
        }

        clearSearchFocus();

        supportInvalidateOptionsMenu();
    }

    private void hideAdvanceSearchUI() {

        if (null != searchTabsContainer) {
            boolean tabsContainerNonVisible = searchTabsContainer
                .getVisibility() != View.GONE;
            if (tabsContainerNonVisible) {
                searchTabsContainer.setVisibility(View.GONE);
            }
        }

        clearSearchFocus();

        supportInvalidateOptionsMenu();
    }

    /**
     * searchView is null until the options menu has been created, so every caller goes through
     * this null check.
     */
    private void clearSearchFocus() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * One instance is reused for the whole activity. Each text change updates its string and posts
     * it again, so its run rebuilds the drop-down for the latest text only.
     */
    private class SuggestionsFeedTask implements Runnable {

        private String currentString;

        public SuggestionsFeedTask(String currentString) {
            this.currentString = currentString;
        }

        public String getCurrentString() {
            return currentString;
        }

        public void setCurrentString(String currentString) {
            this.currentString = currentString;
        }

        @Override
        public void run() {
            populateAdapter(currentString);
        }
    }

    /**
     * Keeps one RemoteContentFragment per SettingScope code, so the page index equals the scope
     * code. getItem builds a fragment only for an empty slot, and setPrimaryItem stores whatever
     * instance the pager shows, which also covers fragments the pager restores from saved state.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private RemoteContentFragment[] currentFragments;
        private CharSequence[] titles;
        private boolean positionRestoreNeededAfterRotateInNav;

        public void setPositionRestoreNeededAfterRotateInNav(boolean positionRestoreNeededAfterRotateInNav) {
            this.positionRestoreNeededAfterRotateInNav = positionRestoreNeededAfterRotateInNav;
        }

        /**
         * Returns null for a tab index that is not a scope code, or before that page's fragment
         * exists.
         */
        public RemoteContentFragment getCurrentFragment() {
            SettingScope scope = SettingScope.fromCode(tabPosition);
            return scope != null ? currentFragments[scope.getCode()] : null;
        }

        public ScreenSlidePagerAdapter(FragmentManager fm, CharSequence[] titles) {
            super(fm);
            this.titles = titles;
            currentFragments = new RemoteContentFragment[titles.length];
        }

        @Override
        public Fragment getItem(int position) {
            SettingScope scope = SettingScope.fromCode(position);
            if (currentFragments[scope.getCode()] == null) {
                Bundle fragmentArguments = new Bundle();
                fragmentArguments.putString("title", titles[scope.getCode()].toString());

                StringArgument stringArgument
                    = new StringArgument();

                // A page created after text was typed starts with that text as its argument.
                boolean hasCurrentText = !TextUtils.isEmpty(mCurrentSearchText);
                if (hasCurrentText) {
                    stringArgument.stringArgument = mCurrentSearchText;
                }

                fragmentArguments.putSerializable(getString(R.string.param_data_fragment_argument),
                    stringArgument);

                String dataTypeKeyString = getString(R.string.param_current_data_type);

                ContentType contentType = null;
                String folderUrl = "";
                // The category page uses the dedicated data type, which may be null, and the
                // folder URL. The global page uses SEARCH_GLOBAL_META. Both also set the
                // activity's isFolderSearchMode, which a tab selection later recomputes.
                switch (scope) {

                    case CATEGORY:

                        contentType = SearchMetaUtils.getMediaType(dedicatedCategoryDataType);

                        if (dedicatedCategoryDataType != null) {
                            fragmentArguments.putInt(dataTypeKeyString, dedicatedCategoryDataType
                                .ordinal());
                        }

                        isFolderSearchMode = !TextUtils.isEmpty(folderSearchUrl);
                        if (isFolderSearchMode) {
                            stringArgument.folderSearchUrl = folderSearchUrl;
                            folderUrl = folderSearchUrl;
                        }
                        break;

                    case GLOBAL:
                        isFolderSearchMode = false;
                        contentType = SearchMetaUtils.getMediaType(ContentListType
                            .SEARCH_GLOBAL_META);

                        fragmentArguments.putInt(dataTypeKeyString,
                            ContentListType.SEARCH_GLOBAL_META.ordinal());
                        break;

                    default:
                        break;
                }

                RemoteContentFragment remoteContentFragment = RemoteContentFragment.newInstance
                    (fragmentArguments);
                remoteContentFragment.setIsAdvanceSearchMode(true);
                remoteContentFragment.changeAdvanceSearchType(contentType, isFolderSearchMode,
                    folderUrl);

                currentFragments[scope.getCode()] = remoteContentFragment;
            }

            return currentFragments[scope.getCode()];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            SettingScope scope = SettingScope.fromCode(position);
            currentFragments[scope.getCode()] = (RemoteContentFragment) object;

            // Applies the saved scroll state only to the selected page and only once, after a back
            // press that followed a recreation requested it.
            if (tabPosition == position && positionRestoreNeededAfterRotateInNav) {
                positionRestoreNeededAfterRotateInNav = false;

                currentFragments[scope.getCode()].getDataView().stateToRestore
                    (mainSearchDataViewRestore);
                currentFragments[scope.getCode()].getDataView().restorePositionForOrientation();
                mainSearchDataViewRestore = null;
            }
        }

        /**
         * One page per title, which is one per SettingScope value.
         */
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @SuppressLint("NewApi")
    private class SearchQueryListener implements SearchView.OnQueryTextListener {
        /**
         * Submits with tabsChange false. Returning true tells SearchView the submit was handled,
         * so it does not start its own search intent.
         */
        @Override
        public boolean onQueryTextSubmit(String s) {
            onSearchSubmitted(s, false);
            return true;
        }

        /**
         * Stores the live text and pushes the drop-down rebuild SUGGESTION_FEED_DELAY ms out.
         * Typing "r", "ro" and "roc" less than 500 ms apart leads to one rebuild, for "roc", 500
         * ms after the last key.
         */
        @Override
        public boolean onQueryTextChange(String s) {
            mCurrentSearchText = s;

            if (suggestionsFeedTask != null && mHandler != null) {
                mHandler.removeCallbacks(suggestionsFeedTask);
            }

            if (suggestionsFeedTask == null) {
                suggestionsFeedTask = new SuggestionsFeedTask(s);
            } else {
                suggestionsFeedTask.setCurrentString(s);
            }

            if (mHandler != null) {
                mHandler.postDelayed(suggestionsFeedTask, SUGGESTION_FEED_DELAY);
            }

            return true;
        }
    }

    /**
     * Expanding the search item turns on search mode for the current fragment, and collapsing
     * turns it off and clears both the query and the live text.
     */
    private class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
        @Override
        @SuppressLint("NewApi")
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            return processSearchExpanded();
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            return processSearchCollapse();
        }
    }
}
