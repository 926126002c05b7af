/*
 * Shows a pageable list or grid of file entries whose data arrives asynchronously. The fragment
 * dispatches UI events carrying a Bundle (data type and sort as enum ordinals, search text, filter
 * arguments), and onTemplateChanged receives the results, drops stale ones and feeds the
 * AbstractDataView. Shared state around that cycle covers filter groups persisted per view mode,
 * data type and language, plus the sort order, search mode, and selection and reorder mode. A
 * support ActionMode drives selection and reorder, and its callback builds the contextual menu and
 * dispatches item actions. Because the instance is retained, saved layout state, checked positions
 * and reordered items survive a configuration change and are reapplied when renderDataView
 * rebuilds the data view.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.DiagnosticInfo;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.transfer.TransferSnapshot;
import com.selnobex.seagatemedia.ui.actions.ActionFactory;
import com.selnobex.seagatemedia.ui.actions.ActionHandler;
import com.selnobex.seagatemedia.ui.playback.actions.QueueAction;
import com.selnobex.seagatemedia.ui.activities.FilterActivity;
import com.selnobex.seagatemedia.ui.activities.FolderPickerActivity;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.PickPlaylistActivity;
import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.adapters.BottomSpacingItemDecoration;
import com.selnobex.seagatemedia.ui.adapters.SpacingItemDecoration;
import com.selnobex.seagatemedia.ui.adapters.TitledSpinnerAdapter;
import com.selnobex.seagatemedia.ui.components.AutoFitGridLayoutManager;
import com.selnobex.seagatemedia.ui.dialogs.DeletePermissionDialog;
import com.selnobex.seagatemedia.ui.dialogs.GenericFileDialog;
import com.selnobex.seagatemedia.ui.dialogs.PlaylistDetailsDialog;
import com.selnobex.seagatemedia.ui.views.ActiveFiltersLayout;
import com.selnobex.seagatemedia.ui.views.AlphaBar;
import com.selnobex.seagatemedia.ui.views.NumbersInfoLayout;
import com.selnobex.seagatemedia.ui.views.SwipeRefreshListener;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.fastscroller.FastScroller;
import com.selnobex.seagatemedia.ui.views.fastscroller.util.FastScrollerTouchCallback;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.DisplayOrientation;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.Displayable;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.FileOperationType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.util.LayoutPositionUtils;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ScrollPosition;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base fragment that displays a list of items loaded through UI events.
 */
public abstract class DataFragment<T extends FileEntry> extends BaseFragment
        implements AlphaBar.AlphaBarListener, AbstractDataView.DataEventListener<T>,
        FastScrollerTouchCallback {

    /**
     * Argument flag read in onViewCreated. When true, onResume turns select mode on directly, and
     * renderDataView skips restarting the action mode outside reorder mode, so items can be
     * checked without the contextual bar.
     */
    public static final String EXTRA_SELECTION_WITHOUT_ACTION_MODE =
            "EXTRA_SELECTION_WITHOUT_ACTION_MODE";
    /**
     * Argument flag copied into isMediaItemsPickerActionMode and handed to each data view that
     * renderDataView builds.
     */
    public static final String EXTRA_MEDIA_ITEMS_PICKER_ACTION_MODE =
            "EXTRA_MEDIA_ITEMS_PICKER_ACTION_MODE";
    /**
     * Argument flag for group picking. When set, onReadyToLoadData sends a cache StringArgument
     * instead of filters, and onTemplateChanged keeps only entries that others may edit or that
     * carry this device's identifier as owner.
     */
    public static final String EXTRA_MEDIA_GROUP_PICKER =
            "EXTRA_MEDIA_GROUP_PICKER";
    /**
     * Threshold for the alpha bar. setAlphaBarAvailability needs the total to be strictly greater,
     * so 61 items can show the bar and 60 cannot.
     */
    private static final int ALPHA_BAR_VISIBLE_ABOVE = 60;
    /**
     * Pull-to-refresh handler. It forces the spinner on before refreshData, so refreshData sees
     * isRefreshing() as true and does not also show the loading-more row.
     */
    public SwipeRefreshListener swipeRefreshListener = new SwipeRefreshListener() {
        @Override
        public void onRefresh() {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
            refreshData();
        }
    };
    protected FragmentManager fragmentManager;
    /**
     * Current list or grid mode, loaded from preferences in onViewCreated and changed through
     * changeDisplayType, which persists it again.
     */
    protected ViewMode displayType;
    protected boolean isForcedDisplayType = false;
    /**
     * True when every displayed item was checked through the select-all path rather than item by
     * item. It is reapplied to each new data view through setSelectAll and passed to the selection
     * spinner.
     */
    @RuntimeMarker
    boolean mAllItemsSelected = false;
    /**
     * Set when the last selection change came from individual taps. While it is true,
     * onAllItemsSelectedChanged never reports all items as selected.
     */
    @RuntimeMarker
    boolean isManualSelection = false;
    /**
     * Which display types may show the alpha bar; LIST unless a subclass changes it.
     */
    protected AlphaBarMode alphaBarMode = AlphaBarMode.LIST;
    protected DisplayOrientation deviceInfo;
    protected ChildFragmentListener childFragmentListener;
    protected boolean showGridSwitcher;
    protected AppPreferences persistedSession;
    protected LinearLayout initialLoading;
    protected LinearLayout noContentMessage;
    /**
     * Wall-clock time in milliseconds of the last onReadyToLoadData call.
     */
    long lastTimeStamp;
    protected LinearLayout dataViewContainer;
    @RuntimeMarker
    protected boolean isSearchShowAllMode;
    @RuntimeMarker
    protected boolean isAdvanceSearchMode;
    @RuntimeMarker
    protected boolean isRootUsedAsChildFragment;
    @RuntimeMarker
    protected boolean isSearchShowAllAsParent;
    @RuntimeMarker
    protected ContentListType customDataType;
    /**
     * Current search text. A non-empty value makes refreshData and onReadyToLoadData rerun the
     * search instead of a plain load. Turning search mode off outside advanced search clears it.
     */
    @RuntimeMarker
    protected String searchCriteria;
    protected ActiveFiltersLayout activeFilters;
    protected AlphaBar alphaBar;
    protected AbstractDataView<T> dataView;
    /**
     * Guards the one-off item-count analytics in onTemplateChanged. onCreate presets it to true
     * when the fragment is recreated from saved state, so counts are sent once per fresh creation.
     */
    @RuntimeMarker
    private boolean gaCountEventSent;
    private NumbersInfoLayout numbersInfo;
    /**
     * Active sort. It defaults to TITLE_ASC, and onViewCreated replaces it only with a persisted
     * value that getSortOptions still offers.
     */
    private SortOrder currentSortType = SortOrder.TITLE_ASC;
    /**
     * Sort that was active before a sort change made during a search; setSearchModeOn puts it back
     * when the search ends.
     */
    private SortOrder restoreSortType;
    private LinearLayout loadingMoreData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActionModeChangeListener actionModeChangeListener;
    @RuntimeMarker
    private boolean mReorderListModeEnabled;
    @RuntimeMarker
    private boolean mSearchModeOn;
    private boolean isMediaGroupPicker;
    private boolean isMediaItemsPickerActionMode;
    /**
     * Set when the data view asks for more data while the fast scroller handle is held.
     * onHandleTouchStateChanged replays the request once the handle is released.
     */
    private boolean wasMoreDataRequested;

    private FastScroller fastScroller;

    /**
     * False until the fragment has shown data or was recreated from saved state. While it is
     * false, isLoadingInitialData is true and loads go out as initial-data requests.
     */
    private boolean wasRestored;

    private boolean selectionWithoutActionModeEnabled;

    /**
     * Keeps an action mode with zero checked items open. onPrepareActionMode exits on zero items
     * unless this is set, and renderDataView restarts the mode for it after a rebuild.
     * turnOnSelectMode sets it and resetActionModeDependencies clears it.
     */
    @RuntimeMarker
    private boolean restoreZeroSelectedItemsActionMode;

    /**
     * Layout manager state saved in onSaveInstanceState. The retained instance keeps it until
     * renderDataView hands it to the new data view and clears it, so it is applied only once.
     */
    @RuntimeMarker
    private Parcelable mRestoreDataView;

    /**
     * Positions of checked items, captured before the data view is replaced or the state is saved,
     * and checked again after the next accepted batch arrives.
     */
    @RuntimeMarker
    private ArrayList<Integer> selectedItemsIndex = new ArrayList<>();
    /**
     * Set by renderDataView when saved positions exist. The next accepted onTemplateChanged
     * consumes it, because positions can only be checked once items are loaded.
     */
    private boolean shouldSelectItemsAfterRestore;

    /**
     * Snapshot of the displayed order taken in onSaveInstanceState during reorder mode.
     * onTemplateChanged shows it instead of reloaded items of the same count, and leaving reorder
     * through navigation resets it.
     */
    @RuntimeMarker
    private ArrayList<T> reorderedtems = new ArrayList<>();

    /**
     * Single-line summary of the active filters built by refreshUIFilters. It labels filtered load
     * requests and lets onTemplateChanged reject results built for a different filter set.
     */
    @RuntimeMarker
    private String textActiveFilters;

    /**
     * Filter groups currently applied. setCurrentFilters and restoreActiveFilters empty and refill
     * this list in place; they never replace it.
     */
    @RuntimeMarker
    private List<MediaGroup> mSelectedFilters = new ArrayList<>();
    /**
     * Decoration currently attached to the recycler view. configureItemDecoration keeps it so it
     * can remove it before adding the next one, which stops decorations from stacking.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Content list type.
     */
    public abstract ContentListType getDataType();

    /**
     * Returns the {@link AbstractDataView} subclass to be used.
     */
    public abstract AbstractDataView<T> getAppropriateDataView();

    /**
     * Subclasses may return a bundle here; the move action in the action mode writes the chosen
     * action and the selected items into it.
     */
    public Bundle getPayload() {
        return null;
    }

    /**
     * Copy or move chosen before the folder picker opens. onActivityResult reads it to build the
     * request and then clears it.
     */
    @RuntimeMarker
    private ItemAction selectedActionWithDestination;
    private ActionMode mActionMode;
    /**
     * Set by onActivityResult and consumed in onResume, so the action mode is finished only once
     * the fragment is resumed after the picker returns.
     */
    private boolean shouldFinishActionMode;
    /**
     * Makes the reorder hint toast show once. setFirstTimeReorderMessage sets it and
     * enableReorderListMode clears it after showing the toast.
     */
    @RuntimeMarker
    private boolean oneTimeReorderMessage;
    /**
     * Whether the data view currently allows checking items; turnOnSelectMode and
     * turnOffSelectMode toggle it.
     */
    @RuntimeMarker
    private boolean selectModeOn;

    /**
     * Takes the shared services from the ServiceLocator and installs an empty arguments bundle.
     * getArguments is then non-null unless the arguments are replaced later, and many request
     * methods write their keys straight into that bundle.
     */
    public DataFragment() {
        super();
        this.deviceInfo = ServiceLocator.get(DisplayOrientation.class);
        this.persistedSession = ServiceLocator.get(AppPreferences.class);
        Bundle bundle = new Bundle();
        this.setArguments(bundle);
    }

    public int getSearchHint() {
        return -1;
    }

    public boolean isParentFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment was recreated, so the item-count analytics
        // count as already sent.
        gaCountEventSent = savedInstanceState != null;
        // Keeps the instance and its fields across configuration changes. This is why
        // onSaveInstanceState stores view state in fields rather than in the outgoing Bundle.
        setRetainInstance(true);
    }

    @Override
    public String getFragmentTAG() {
        // Appends the data type, so fragments of one class that show different content types get
        // distinct tags.
        return super.getFragmentTAG() + getDataType();
    }

    public boolean supportsListAndGrid() {
        return true;
    }

    public boolean isSearchAvailable() {
        return true;
    }

    public List<ItemAction> getActionModeOptions() {
        return new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view to both trackers. The second tracker uses a diagnostic string
        // built from the activity and the class name as its screen name.
        gaTracker.setScreenName(getClass().getSimpleName());
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        gaRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(getActivity(), getClass().getSimpleName()));
        gaRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        // Resets the alpha bar whenever the fragment leaves the foreground.
        if (alphaBar != null) {
            alphaBar.resetAlphaBar();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Announces removal with the current arguments, falling back to an empty bundle if none
        // are set.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        dispatchUiEvent(BusEvents.UiEvent.UI_DATA_FRAGMENT_REMOVE, arguments);
        // Ending the mode also runs onDestroyActionMode; the explicit reset after it also covers
        // the case where no mode was active.
        exitAnySupportedActionMode();
        resetActionModeDependencies();
    }

    //close the action mode if needed
    protected void exitAnySupportedActionMode() {
        if (mActionMode != null) {
            // Finishing runs the callback's onDestroyActionMode, which resets selection and
            // reorder state. The field is cleared here too so later checks see no mode.
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentManager = getActivity().getSupportFragmentManager();
        // Each listener is captured only if the activity implements its interface; otherwise the
        // field stays null.
        if (activity instanceof ChildFragmentListener) {
            childFragmentListener = (ChildFragmentListener) activity;
        }
        if (activity instanceof ActionModeChangeListener) {
            actionModeChangeListener = (ActionModeChangeListener) activity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Display type and sort are loaded per fragment from preferences, with the subclass
        // defaults as fallback.
        displayType = persistedSession.loadDisplayType(this, getDefaultDisplayType());
        SortOrder sort = persistedSession.loadSortType(this, getDefaultSortType());
        // A persisted sort is accepted only if the fragment still offers it. The base options
        // exclude TRACK_ASC, for example, so a stored TRACK_ASC leaves TITLE_ASC in place.
        if (getSortOptions().contains(sort)) {
            currentSortType = sort;
        }

        noContentMessage = (LinearLayout) getView().findViewById(R.id.noContentMessage);
        dataViewContainer = (LinearLayout) getView().findViewById(R.id.dataViewContainer);
        activeFilters = (ActiveFiltersLayout) getView().findViewById(R.id.activeFiltersLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.seagate_blue);
        // Only the moments list uses the fast scroller. For other types the field stays null, and
        // onMoreDataNeeded never defers a request.
        if (getDataType() == ContentListType.MEDIA_MOMENTS) {
            fastScroller = (FastScroller) getView().findViewById(R.id.fast_scroller);
        }

        activeFilters.setClickable(true);
        // Tapping the filter bar opens the filter editor, seeded with the current groups and data
        // type.
        activeFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDataType() != null) {
                    FilterActivity
                            .show(getActivity(), mSelectedFilters, getDataType());
                }
            }
        });

        // The bar's close button drops the persisted filters, then the in-memory ones.
        // dismissActiveFilters reloads only if some filters were active.
        activeFilters.findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSavedActiveFilters();
                dismissActiveFilters();
            }
        });

        // A fresh view restores the saved filters, a recreated one shows the retained filter text
        if (savedInstanceState == null) {
            // restoreActiveFilters fills mSelectedFilters from preferences only inside
            // MainActivity, and the bar text is rebuilt only if something was restored.
            boolean isRestoreActiveFilters = restoreActiveFilters();
            if (isRestoreActiveFilters) {
                refreshUIFilters();
            }
        } else {
            // On recreation, the retained summary text is shown again without reading preferences.
            updateFilterBar(textActiveFilters);
        }
        alphaBar = (AlphaBar) getView().findViewById(R.id.alphaBar);
        if (alphaBar != null) {
            alphaBar.setListener(this);
        }
        loadingMoreData = (LinearLayout) getView().findViewById(R.id.loadingMoreData);
        this.numbersInfo = (NumbersInfoLayout) getView().findViewById(R.id.numbersInfo);
        initialLoading = (LinearLayout) getView().findViewById(R.id.initialLoadingProgress);
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Flags taken from the arguments. These are normally present because the constructor
            // installs a bundle.
            selectionWithoutActionModeEnabled =
                    arguments.getBoolean(EXTRA_SELECTION_WITHOUT_ACTION_MODE);
            isMediaItemsPickerActionMode = arguments.getBoolean(EXTRA_MEDIA_ITEMS_PICKER_ACTION_MODE);
            isMediaGroupPicker = arguments.getBoolean(EXTRA_MEDIA_GROUP_PICKER);
        }
        //The fragment counts as restored only when a savedInstanceState bundle is passed,
        //otherwise the initial data is requested
        wasRestored = savedInstanceState != null;

        // The data view is built only after the flags above are read, because renderDataView
        // passes them on and uses them to decide whether to restart the action mode.
        renderDataView(getCurrentDisplayType());

        // Moment details receive either a filter set or a plain string. A filter set makes the bar
        // read-only, applies the filters and uses the header date as title. A plain string becomes
        // the title directly, and an empty title leaves the activity title unchanged.
        if (getDataType() == ContentListType.MEDIA_MOMENT_DETAILS) {
            final String key = getString(R.string.param_data_fragment_argument);
            final ContentArguments contentArguments =
                    (ContentArguments) getArguments().getSerializable(key);
            String stringToSet = null;
            if (contentArguments instanceof ContentArguments.FiltersArguments) {
                activeFilters.setClickable(false);
                activeFilters.findViewById(R.id.imageButton).setVisibility(View.INVISIBLE);
                ContentArguments.FiltersArguments filtersArguments =
                        (ContentArguments.FiltersArguments) contentArguments;
                setCurrentFilters(filtersArguments.getFilterCategories());
                stringToSet = filtersArguments.getMomentsHeaderDate();
            } else if (contentArguments instanceof ContentArguments.StringArgument) {
                ContentArguments.StringArgument stringArgument =
                        (ContentArguments.StringArgument) contentArguments;
                stringToSet = stringArgument.stringArgument;
            }
            if (!TextUtils.isEmpty(stringToSet)) {
                getActivity().setTitle(stringToSet);
            }
        }
    }

    public boolean isAdvanceSearchMode() {
        return isAdvanceSearchMode;
    }

    public void setIsAdvanceSearchMode(boolean isAdvanceSearchMode) {
        this.isAdvanceSearchMode = isAdvanceSearchMode;
    }

    public boolean isSearchShowAllMode() {
        return isSearchShowAllMode;
    }

    public void setIsSearchShowAllMode(boolean isSearchShowAllMode) {
        this.isSearchShowAllMode = isSearchShowAllMode;
    }

    public boolean handleBackButton() {
        return false;
    }

    /**
     * Dismiss the current active filters and active filters bar.
     */
    public void dismissActiveFilters() {
        // Does nothing when no filters are active, so no reload is dispatched in that case.
        if (mSelectedFilters.size() > 0) {
            mSelectedFilters.clear();
            refreshUIFilters();
            //Sync up the data when cancelling current active filters.
            onReadyToLoadData(false, true);
        }
    }

    /**
     * Update the filtering bar UI.
     */
    private void updateFilterBar(String txtFilters) {
        // Stores the text before showing it; an empty text hides the bar.
        textActiveFilters = txtFilters;
        activeFilters.setCurrentFilters(textActiveFilters);
        showFilters(!TextUtils.isEmpty(textActiveFilters));
    }

    /**
     * Refills the list in place, rebuilds the bar text and persists the new set for the current
     * view mode, data type and language.
     */
    public void setCurrentFilters(List<MediaGroup> selectedFilters) {
        if (mSelectedFilters != null) {
            mSelectedFilters.clear();
            mSelectedFilters.addAll(selectedFilters);
            refreshUIFilters();
            saveActiveFilters(selectedFilters);
        }
    }

    /**
     * Save the active filter categories for restoring them later.
     */
    private void saveActiveFilters(List<MediaGroup> selectedFilters) {
        // Filters are keyed by view mode, data type and language code, so one type can hold
        // different saved filters per language.
        String local = MediaUtils2.getLanguageCode(getContext());
        ContentListType dataType = getDataType();
        String viewMode = ServiceLocator.get(BusinessManager.class).appState
                .getViewMode();
        if (persistedSession != null) {
            persistedSession
                    .saveAdvancedActiveFilters(viewMode, dataType, local, selectedFilters);
        }
    }

    public void clearSavedActiveFilters() {
        String local = MediaUtils2.getLanguageCode(getContext());
        ContentListType itemDataType = getDataType();
        String viewMode = ServiceLocator.get(BusinessManager.class).appState
                .getViewMode();

        if (persistedSession != null) {
            persistedSession.clearAdvancedActiveFilters(viewMode, itemDataType,
                    local);
        }
        // Moments and moment details share filters, so clearing one also clears the other's saved
        // entry. Clearing from MEDIA_MOMENTS, for example, also clears MEDIA_MOMENT_DETAILS.
        if (itemDataType == ContentListType.MEDIA_MOMENTS
                || itemDataType == ContentListType.MEDIA_MOMENT_DETAILS) {
            itemDataType = itemDataType == ContentListType.MEDIA_MOMENTS
                    ? ContentListType.MEDIA_MOMENT_DETAILS
                    : ContentListType.MEDIA_MOMENTS;
            persistedSession.clearAdvancedActiveFilters(viewMode, itemDataType, local);
        }
    }

    /**
     * Get active filters for corresponding View Mode and Content List Type.
     */
    public List<MediaGroup> getSavedActiveFilters() {
        // Returns a new list, which stays empty when no preferences object is available.
        List<MediaGroup> savedFilters = new ArrayList<>();
        String language = MediaUtils2.getLanguageCode(getContext());
        ContentListType itemDataType = getDataType();
        String viewMode = ServiceLocator.get(BusinessManager.class).appState
                .getViewMode();

        if (persistedSession != null) {
            savedFilters.addAll(persistedSession
                    .loadAdvancedActiveFilters(viewMode, itemDataType, language));
        }
        return savedFilters;
    }

    public List<MediaGroup> getCurrentFilters() {
        // Returns the live list that the fragment itself mutates.
        return mSelectedFilters;
    }

    /**
     * Recreate the active filters text displayed on a single line.
     */
    private synchronized void refreshUIFilters() {
        // Builds the summary from the first group that has selected items. It uses that group's
        // first item's display name when set, otherwise its name; later items only add to the
        // count.
        String itemsText = "";
        int countFilters = 0;
        if (mSelectedFilters != null) {
            for (MediaGroup group : mSelectedFilters) {
                List<MediaItem> list = group.getSelectedItems();
                countFilters += list.size();
                if (TextUtils.isEmpty(itemsText) && list.size() > 0) {
                    boolean isMediaItemExistTwoFields = !TextUtils.isEmpty(list.get(0).getDisplayName());
                    itemsText = list.get(0).getName();
                    if (isMediaItemExistTwoFields) {
                        itemsText = list.get(0).getDisplayName();
                    }
                }
            }

        }
        // With more than one selected item, a count suffix is added. Groups with 2 and 1 selected
        // items, for example, give the first item's label followed by the format filled with 2.
        if (countFilters > 1) {
            itemsText += String.format(getActivity().getString(R.string.filter_count_more),
                    countFilters - 1);
        }
        // An empty result, such as when no group has selected items, hides the filter bar.
        updateFilterBar(itemsText);
    }

    public void showFilters(boolean visible) {
        if (visible) {
            activeFilters.show();
        } else {
            activeFilters.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data already on screen means the next load is not an initial one.
        if (dataView.hasDisplayableItems()) {
            wasRestored = true;
        }
        // Picker-style selection turns select mode on each time the fragment resumes.
        if (selectionWithoutActionModeEnabled) {
            turnOnSelectMode();
        }

        // Handles the finish that onActivityResult requested. The mode is refreshed for the
        // changed selection, then closed.
        if (shouldFinishActionMode) {
            shouldFinishActionMode = false;
            if (mActionMode != null) {
                onItemSelectionChanged();
                exitAnySupportedActionMode();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the layout state, the checked positions and, in reorder mode, the current order
        // in fields. The retained instance carries them to renderDataView and onTemplateChanged.
        if (dataView != null) {
            mRestoreDataView = dataView.getRecyclerViewLayoutManager().onSaveInstanceState();
            selectedItemsIndex = dataView.getSelectedItemsIndex();
            if (isReorderListModeEnabled()) {
                reorderedtems = new ArrayList<>();
                reorderedtems.addAll(dataView.getDisplayableItems());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClicked(T trackItem) {
        // A tap on an item hides the soft keyboard if a text field had focus.
        softHideKeyboard();
    }

    @Override
    public void onItemLongClicked(T trackItem) {
        // A long press enters the contextual action mode.
        startActionMode();
    }

    public void startActionMode() {
        // Starting the mode runs ActionModeCallback.onCreateActionMode, and the close button is
        // restyled afterwards. Pull-to-refresh is disabled even when the activity is not an
        // AppCompatActivity.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            appCompatActivity.startSupportActionMode(new ActionModeCallback());
            customizeActionModeCloseButton();
        }
        updatePullToRefreshAvailability(false);
    }

    //customize the close button for the action mode
    private void customizeActionModeCloseButton() {
        // Looks up the close button by its framework id name first. When that fails, the
        // connectsdk resource id is tried, and only in that case is a click listener attached that
        // routes to the activity's back handling.
        int id = getResources().getIdentifier("action_mode_close_button", "id", "android");
        View closeButton = getActivity().findViewById(id);

        if (closeButton == null) {
            closeButton = getActivity().findViewById(com.connectsdk.R.id.action_mode_close_button);
            if (closeButton == null) {
                return;
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        if (closeButton instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) closeButton;
            //hide in case we are reordering the list
            if (isReorderListModeEnabled()) {
                viewGroup.setVisibility(View.GONE);
                return;
            }

            viewGroup.setVisibility(View.VISIBLE);
            if (viewGroup.getChildCount() > 1) { // make sure there are enough elements available
                View child = viewGroup.getChildAt(1);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setText(R.string.done);
                }
            }
        }
    }

    /**
     * Turning search off outside advanced search resets the search state: it clears the text and
     * scrolls up, restores the sort saved by changeSortType, removes the criteria key from the
     * arguments and reloads if asked. Turning search on only hides the alpha bar.
     */
    public void setSearchModeOn(boolean mSearchModeOn, boolean refreshData) {
        this.mSearchModeOn = mSearchModeOn;
        if (!this.mSearchModeOn && !isAdvanceSearchMode()) {
            if (!TextUtils.isEmpty(searchCriteria)) {
                searchCriteria = null;
                //Scroll the content list to the top when the search is cleared
                dataView.scrollOnTop();
            }
            if (restoreSortType != null) {
                currentSortType = restoreSortType;
                restoreSortType = null;
            }

            if (getArguments() != null && getArguments()
                    .containsKey(getString(R.string.param_search_criteria))) {
                getArguments().remove(getString(R.string.param_search_criteria));
            }

            if (refreshData) {
                initialLoading.setVisibility(View.VISIBLE);
                // Clearing wasRestored makes isLoadingInitialData true, and with reload set
                // onReadyToLoadData dispatches an initial-data request either way.
                wasRestored = false;
                onReadyToLoadData(false, true);
            }
        } else {
            if (alphaBar != null) {
                alphaBar.setVisibility(View.GONE);
            }
        }
    }

    public void refreshData() {

        // An active search is rerun instead of refreshing the plain list.
        if (!TextUtils.isEmpty(searchCriteria)) {
            onSearchCriteriaSubmitted(searchCriteria);
        } else if (dataView != null) {
            // The loading-more row is shown only when the pull-to-refresh spinner is not already
            // visible, so only one indicator appears.
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                loadingMoreData.setVisibility(View.VISIBLE);
            }
            Bundle bundle;
            if (getArguments() != null) {
                bundle = getArguments();
            } else {
                bundle = new Bundle();
            }

            // The data type travels as an enum ordinal; onTemplateChanged maps ordinals back with
            // ContentListType.values().
            bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
            bundle = checkAndAddActiveFilterCategories(bundle);
            dispatchUiEvent(BusEvents.UiEvent.UI_DATA_FRAGMENT_REFRESH, bundle);
            dataView.scrollOnTop();
        }
    }

    public boolean isLoadingInitialData() {
        // Used by onReadyToLoadData to choose between initial-data and current-data requests.
        return !wasRestored;
    }

    public boolean isInSearchMode() {
        return mSearchModeOn;
    }

    public boolean isMediaGroupPicker() {
        return isMediaGroupPicker;
    }

    public boolean isActionModeDisplayed() {
        return mActionMode != null;
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    public void dismissActionModeOnNavigationEvent() {
        // The reorder flag is read first because ending the action mode turns reorder mode off.
        // After leaving reorder mode, the list is reloaded to drop the unsaved order.
        boolean wasReorderListModeEnabled = isReorderListModeEnabled();

        exitAnySupportedActionMode();

        if (wasReorderListModeEnabled) {
            onReloadAfterPlaylistReorderExit();
        }
    }

    private void onReloadAfterPlaylistReorderExit() {
        refreshData();
        //reset the reordered items
        reorderedtems = new ArrayList<>();
    }

    //reset the state regarding the action mode
    private void resetActionModeDependencies() {
        // Runs from onDestroyActionMode and onDestroy. It clears select-all state, turns select
        // mode off with a deselect-all dispatch, leaves reorder mode, forgets the zero-item mode,
        // notifies the activity and re-enables pull-to-refresh.
        if (isSelectionModeOn()) {
            mAllItemsSelected = false;
            isManualSelection = false;
            turnOffSelectMode(true);
        }

        if (isReorderListModeEnabled()) {
            disableReorderListMode();
        }

        restoreZeroSelectedItemsActionMode = false;
        // Cleared before notifying, so the listener and updatePullToRefreshAvailability both see
        // no action mode.
        mActionMode = null;
        if (actionModeChangeListener != null) {
            actionModeChangeListener.onActionModeChanged(false);
        }
        updatePullToRefreshAvailability(true);
    }

    public void disableReorderListMode() {
        mReorderListModeEnabled = false;

        // Editing is turned off only on data views that allow reordering.
        if (dataView != null && dataView.allowsReordering()) {
            dataView.disableEditing();
        }
    }

    /**
     * @param menu        available in the action mode
     * @param checkedSize number of checked items
     */
    private void setupAvailableOptions(Menu menu, int checkedSize) {
        // Each action shows only if the subclass lists it in getActionModeOptions. SAVE and CANCEL
        // appear only in reorder mode; the other actions appear only outside it.
        menu.findItem(R.id.action_confirm)
                .setVisible(getActionModeOptions().contains(ItemAction.SAVE)
                        && isReorderListModeEnabled());
        menu.findItem(R.id.action_cancel)
                .setVisible(getActionModeOptions().contains(ItemAction.CANCEL)
                        && isReorderListModeEnabled());
        menu.findItem(R.id.action_play)
                .setVisible(getActionModeOptions().contains(ItemAction.PLAY)
                        && !isReorderListModeEnabled());

        menu.findItem(R.id.action_download)
                .setVisible(getActionModeOptions().contains(ItemAction.DOWNLOAD)
                        && !isReorderListModeEnabled());

        menu.findItem(R.id.action_upload)
                .setVisible(getActionModeOptions().contains(ItemAction.UPLOAD)
                        && !isReorderListModeEnabled());

        menu.findItem(R.id.action_move)
                .setVisible(getActionModeOptions().contains(ItemAction.MOVE)
                        && !isReorderListModeEnabled());

        menu.findItem(R.id.action_copy)
                .setVisible(getActionModeOptions().contains(ItemAction.COPY)
                        && !isReorderListModeEnabled());

        //Deleting several albums or tracks at once is hidden on these firmwares
        boolean selectedAlbumEntityType =
                dataView.getSelectedItems().size() > 0 && (dataView.getSelectedItems()
                        .get(0) instanceof Album || dataView.getSelectedItems()
                        .get(0) instanceof Track);
        // The restriction applies from PHOENIX_FORTH_GENERATION_FW or when FirmwareManager reports
        // a NAS. It covers only multi-item selections whose first item is an Album or Track, so a
        // single such item stays deletable.
        boolean phoenixMatchVersionRequirement = FirmwareManager
                .isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW) || FirmwareManager
                .isSeagateNas();
        boolean isAlbumOrTrackAndSecondPhoenixGeneration = selectedAlbumEntityType
                && phoenixMatchVersionRequirement;
        boolean hideDeleteAction =
                isAlbumOrTrackAndSecondPhoenixGeneration && dataView.getSelectedItems().size() > 1;
        menu.findItem(R.id.action_delete)
                .setVisible(getActionModeOptions().contains(ItemAction.DELETE)
                        && !isReorderListModeEnabled() && !hideDeleteAction);


        // The first selected item decides the rename rule. A Displayable also needs rename rights
        // from userCanRenamePlaylist; any other item only needs exactly one checked item.
        if (dataView.getSelectedItems().size() > 0
                && dataView.getSelectedItems().get(0) instanceof Displayable) {
            menu.findItem(R.id.action_rename)
                    .setVisible(getActionModeOptions().contains(ItemAction.RENAME)
                            && checkedSize == 1 && userCanRenamePlaylist(
                            dataView.getSelectedItems()) && !isReorderListModeEnabled());
        } else {
            menu.findItem(R.id.action_rename)
                    .setVisible(getActionModeOptions().contains(ItemAction.RENAME)
                            && checkedSize == 1 && !isReorderListModeEnabled());
        }
        //show the add to playlist only when all items can be used in a playlist - currently images and audio
        boolean shouldShowAddToPlayList = getActionModeOptions().contains(ItemAction.ADD_TO_PLAYLIST) && hasValidPlaylistItems(
                dataView.getSelectedItems()) && !isReorderListModeEnabled();

        // The first selected item picks the target: images go to a slideshow and audio to a
        // playlist. hasValidPlaylistItems has already ensured that all selected items share its
        // class.
        if (shouldShowAddToPlayList) {
            if (dataView.getSelectedItems().get(0) instanceof ImageFile) {
                menu.findItem(R.id.action_add_to_playlist).setVisible(false);
                menu.findItem(R.id.action_add_to_slideshow).setVisible(true);
            } else if (dataView.getSelectedItems().get(0) instanceof AudioFile) {
                menu.findItem(R.id.action_add_to_playlist).setVisible(true);
                menu.findItem(R.id.action_add_to_slideshow).setVisible(false);
            } else {
                menu.findItem(R.id.action_add_to_playlist).setVisible(false);
                menu.findItem(R.id.action_add_to_slideshow).setVisible(false);
            }
        } else {
            menu.findItem(R.id.action_add_to_playlist).setVisible(false);
            menu.findItem(R.id.action_add_to_slideshow).setVisible(false);
        }

        MenuItem item = menu.findItem(R.id.action_share_menu);
        // Share URLs is offered only outside LocalContentFragment and Share files only inside it,
        // so at most one share entry shows.
        item.setVisible(getActionModeOptions().contains(ItemAction.SHARE_URLS)
                && !isReorderListModeEnabled() && !(this instanceof LocalContentFragment));

        if (item.isVisible()) {
            Drawable iconDrawable = item.getIcon();
            // mutate gives this icon its own drawable state, so the gray tint does not spread to
            // other users of the same drawable.
            iconDrawable.mutate();
            iconDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

            MenuItem shareUrlsItem = item.getSubMenu().findItem(R.id.action_share_urls);
            if (shareUrlsItem != null) {
                // The entry stays visible but is disabled when the source reports URL sharing as
                // blocked or limited.
                shareUrlsItem.setEnabled(!ServiceLocator
                        .get(BusinessManager.class).sourceHelper
                        .isShareUrlsBlocked() && !ServiceLocator.get(BusinessManager.class).sourceHelper.isShareUrlsLimited());
            }
        }

        menu.findItem(R.id.action_share_local_files)
                .setVisible(getActionModeOptions().contains(ItemAction.SHARE_FILES)
                        && !isReorderListModeEnabled() && this instanceof LocalContentFragment);
    }

    /**
     * Maps a menu id to its ItemAction and logs the choice. Both share-file ids give SHARE_FILES;
     * ids without a mapping, such as the playlist ones, return null without logging.
     */
    private ItemAction getSelectedAction(MenuItem item) {
        ItemAction result = null;
        switch (item.getItemId()) {
            case R.id.action_copy:
                result = ItemAction.COPY;
                break;
            case R.id.action_move:
                result = ItemAction.MOVE;
                break;
            case R.id.action_download:
                result = ItemAction.DOWNLOAD;
                break;
            case R.id.action_play:
                result = ItemAction.PLAY;
                break;
            case R.id.action_delete:
                result = ItemAction.DELETE;
                break;
            case R.id.action_rename:
                result = ItemAction.RENAME;
                break;
            case R.id.action_upload:
                result = ItemAction.UPLOAD;
                break;
            case R.id.action_share_local_files:
            case R.id.action_share_files:
                result = ItemAction.SHARE_FILES;
                break;
            case R.id.action_share_urls:
                result = ItemAction.SHARE_URLS;
                break;
            case R.id.action_cancel:
                result = ItemAction.CANCEL;
                break;
            case R.id.action_confirm:
                result = ItemAction.SAVE;
                break;
            default:
        }

        if (result != null) {
            Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                    .putCustomAttribute("Media Action", result.name())
                    .putCustomAttribute("Screen", getDataType().name()));
        }

        return result;
    }

    /**
     * Returns true as soon as two neighbouring items differ in class, and false for lists of zero
     * or one item.
     */
    private boolean hasMixedMediaTypes(List<T> checkedItems) {
        for (int i = 0; i < checkedItems.size(); i++) {
            if (i + 1 < checkedItems.size()) {
                if (!checkedItems.get(i).getClass().equals(checkedItems.get(i + 1).getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Allows renaming only a single Displayable that others may edit or whose owner id equals this
     * device's identifier. A two-item selection, for example, always returns false.
     */
    private boolean userCanRenamePlaylist(List<T> selectedItems) {
        boolean canRename = false;
        if (selectedItems != null && selectedItems.size() == 1 && selectedItems
                .get(0) instanceof Displayable) {
            final Displayable displayable = (Displayable) selectedItems.get(0);
            if (displayable.isEditableByOthers() || displayable.getOwnerId()
                    .equals(ServiceLocator.get(AppPreferences.class).getAndroidUniqueIdentifier())) {
                canRename = true;
            }
        }
        return canRename;
    }

    /**
     * The first item must be an ImageFile or AudioFile, and neighbouring classes must match, so
     * every item shares the first item's class. [AudioFile, AudioFile] passes, [AudioFile,
     * ImageFile] fails, and an empty list fails.
     */
    private boolean hasValidPlaylistItems(List<T> checkedItems) {
        if (checkedItems.size() == 0) {
            return false;
        }

        if (!(checkedItems.get(0) instanceof ImageFile) && !(checkedItems
                .get(0) instanceof AudioFile)) {
            return false;
        }

        for (int i = 0; i < checkedItems.size(); i++) {
            if (i + 1 < checkedItems.size()) {
                if (!checkedItems.get(i).getClass().equals(checkedItems.get(i + 1).getClass())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isRootFragment() {
        // A fragment counts as root unless it was marked as a root that is reused inside a parent.
        return !isRootUsedAsChildFragment;
    }

    public boolean isRootUsedAsChildFragment() {
        return isRootUsedAsChildFragment;
    }

    public void setRootUsedAsChildFragment(boolean rootUsedAsChildFragment) {
        isRootUsedAsChildFragment = rootUsedAsChildFragment;
    }

    public boolean isSearchShowAllAsParent() {
        return isSearchShowAllAsParent;
    }

    public void setSearchShowAllAsParent(boolean searchShowAllAsParent) {
        isSearchShowAllAsParent = searchShowAllAsParent;
    }

    public boolean isSortAvailable() {
        //The sort option is disabled for systems with lower firmware
        return FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW,
                NasFirmware.CIRRUS_FIRST_GENERATION_FW);
    }

    public boolean supportsAscDescSorting() {
        // The ascending/descending choice requires the second firmware generation of either
        // firmware line.
        return FirmwareManager
                .isAtLeastGeneration(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW,
                        NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    public boolean isReorderListAvailable() {
        // Reordering needs a compatible device, an attached fragment, a StringArgument in the
        // arguments, and a folder node that this device owns or that others may edit.
        boolean isCompatibleDevice =
                FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW) ||
                        FirmwareManager.isSeagateNas();
        //check #isAdded before reading the arguments and resources
        if (!isAdded() || !isCompatibleDevice) {
            return false;
        }

        Bundle args = getArguments();
        ContentArguments arguments = null;
        if (args != null) {
            arguments =
                    (ContentArguments) getArguments()
                            .getSerializable(getString(R.string.param_data_fragment_argument));
        }
        if (arguments == null || !(arguments instanceof ContentArguments.StringArgument)) {
            return false;
        }

        Displayable displayable =
                ((ContentArguments.StringArgument) arguments).folderNode;
        if (displayable != null) {
            final String ownerId = displayable.getOwnerId();

            // Either a non-empty owner id equal to this device's identifier or the
            // editable-by-others flag allows reordering.
            return !TextUtils.isEmpty(ownerId) && ownerId.equals(ServiceLocator.get(AppPreferences.class).getAndroidUniqueIdentifier()) ||
                    displayable.isEditableByOthers();
        }

        return false;
    }

    public List<SortOrder> getSortOptions() {
        // Starts from every SortOrder and removes DEFAULT, both track orders and both date-time
        // orders; subclasses may override this to offer other sets.
        List<SortOrder> result = new ArrayList<>();
        Collections.addAll(result, SortOrder.values());

        result.remove(SortOrder.DEFAULT);

        //filter out album/track order
        result.remove(SortOrder.TRACK_ASC);
        result.remove(SortOrder.TRACK_DESC);

        result.remove(SortOrder.DATETIME_ASC);
        result.remove(SortOrder.DATETIME_DESC);
        return result;
    }

    protected ViewMode getDefaultDisplayType() {
        return ViewMode.LIST;
    }

    public SortOrder getDefaultSortType() {
        return SortOrder.TITLE_ASC;
    }

    public ViewMode getCurrentDisplayType() {
        return displayType;
    }

    public void changeDisplayType(final ViewMode newType) {
        // Persists the mode, rebuilds the data view with notifyRefresh set, and reports the new
        // mode to analytics and crash reporting.
        displayType = newType;
        persistedSession.saveDisplayType(this, newType);
        renderDataView(newType, true);
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCustomDimension(CustomDimension.VIEW_TYPE.getValue(), newType.name()).build());
        Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                .putCustomAttribute("View Type", newType.name())
                .putCustomAttribute("Screen", getDataType().name()));
        Crashlytics.setString(CustomDimension.VIEW_TYPE.toString(), newType.name());
    }

    public boolean isSelectionWithoutActionModeEnabled() {
        return selectionWithoutActionModeEnabled;
    }

    public boolean isMediaItemsPickerActionMode() {
        return isMediaItemsPickerActionMode;
    }

    public void turnOnSelectMode() {
        // Marks the zero-selection mode as one to keep, so an action mode started for selection
        // stays open with nothing checked.
        selectModeOn = true;
        dataView.setAllowsSelectingItems(true);
        restoreZeroSelectedItemsActionMode = true;
    }

    public void turnOffSelectMode(boolean reloadData) {
        // Clears every selection flag and the data view's select-all. With reloadData it also
        // dispatches a deselect-all through updateItemsSelectionState.
        selectModeOn = false;
        mAllItemsSelected = false;
        isManualSelection = false;
        dataView.setAllowsSelectingItems(false);

        dataView.setSelectAll(mAllItemsSelected);
        if (reloadData) {
            updateItemsSelectionState(false);
        }
    }

    public boolean isSelectionModeOn() {
        return selectModeOn;
    }

    public SortOrder getCurrentSortType() {
        return currentSortType;
    }

    public AbstractDataView getDataView() {
        return dataView;
    }

    public void changeSortType(SortOrder newType) {
        // Sends the new sort together with the data type and the current content argument.
        initialLoading.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        bundle.putInt(getString(R.string.param_current_sorting), newType.ordinal());

        if (getArguments() != null) {
            if (getArguments().containsKey(getString(R.string.param_data_fragment_argument))) {
                bundle.putSerializable(getString(R.string.param_data_fragment_argument),
                        getArguments()
                                .getSerializable(getString(R.string.param_data_fragment_argument)));
            }

            // Also stored in the arguments, so later requests built from them carry the new sort.
            getArguments().putInt(getString(R.string.param_current_sorting), newType.ordinal());
        }
        // During a search, the old sort is kept and the new one is not persisted. Changing
        // TITLE_ASC to TITLE_DESC in a search, for example, keeps TITLE_ASC in restoreSortType for
        // setSearchModeOn to restore. Outside a search, the new sort is persisted and filters are
        // attached.
        if (isInSearchMode() && !TextUtils.isEmpty(searchCriteria)) {
            restoreSortType = currentSortType;
            bundle.putString(getString(R.string.param_search_criteria), searchCriteria);
        } else {
            persistedSession.saveSortType(this, newType);
            bundle = checkAndAddActiveFilterCategories(bundle);
        }
        // Set before updateAlphaBar runs, so the bar's order follows the new sort.
        currentSortType = newType;
        dataView.changedSortType();
        dispatchUiEvent(BusEvents.UiEvent.UI_SORT_CHANGED, bundle);
        dataView.scrollOnTop();

        updateAlphaBar();
    }

    private void updateAlphaBar() {
        // Hides the alpha bar and only sets its A-Z or Z-A order. setAlphaBarAvailability decides
        // whether the bar shows again once data arrives.
        if (alphaBar == null || alphaBarMode == AlphaBarMode.NONE) {
            return;
        }

        boolean isAlphaBarAvailable = (alphaBarMode == AlphaBarMode.BOTH ||
                alphaBarMode == AlphaBarMode.LIST) &&
                (currentSortType == SortOrder.TITLE_ASC ||
                        currentSortType == SortOrder.TITLE_DESC ) && !isInSearchMode()
                && !(mSelectedFilters != null && mSelectedFilters.size() > 0);

        alphaBar.setVisibility(View.GONE);

        if (isAlphaBarAvailable) {
            AlphaBar.AlphaBarOrder order =
                    (currentSortType == SortOrder.TITLE_ASC) ? AlphaBar.AlphaBarOrder.AZ :
                            AlphaBar.AlphaBarOrder.ZA;
            alphaBar.setOrder(order);
        }
    }

    public void updateItemsSelectionState(boolean selected) {
        // Marks the loaded items in the view, then dispatches select-all with the data type and
        // filters, writing the flag into the arguments bundle.
        dataView.setGeneralSelection(selected);

        Bundle bundle;
        if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = new Bundle();
        }

        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        bundle.putBoolean(getString(R.string.param_is_select_all), selected);
        bundle = checkAndAddActiveFilterCategories(bundle);

        dispatchUiEvent(BusEvents.UiEvent.UI_SELECT_ALL_CHANGED, bundle);
    }

    private void renderDataView(ViewMode viewMode) {
        renderDataView(viewMode, false);
    }

    private void renderDataView(final ViewMode viewMode, boolean notifyRefresh) {
        // Rebuilds the data view. It captures the scroll position and checked positions from the
        // old view and creates a fresh one with the fragment's flags. It then applies saved layout
        // state once, sets decoration and the fast scroller, and restarts reorder or action mode
        // as needed.
        ScrollPosition scrollPosition = null;
        if (dataView != null) {
            if (dataView.getRecyclerViewLayoutManager() != null) {
                scrollPosition = LayoutPositionUtils
                        .captureScrollPosition(dataView.getRecyclerViewLayoutManager(), 0, false);
            }
            selectedItemsIndex = dataView.getSelectedItemsIndex();
        }
        // Old views are removed so the container holds only the new data view.
        dataViewContainer.removeAllViews();
        dataView = getAppropriateDataView();
        // Selection and picker flags come from the fragment, so a rebuilt view behaves like the
        // one it replaces.
        dataView.setAllowsSelectingItems(isSelectionModeOn());
        dataView.setListener(this);
        dataView.setSelectionWithoutActionModeEnabled(isSelectionWithoutActionModeEnabled());
        dataView.setMediaItemsPickerActionMode(isMediaItemsPickerActionMode());
        dataView.setMediaGroupPicker(isMediaGroupPicker());
        dataView.setItemPosition(scrollPosition);
        dataView.setup(viewMode, notifyRefresh, getDataType());

        if (mRestoreDataView != null) {
            //restore the items displayed before the device rotation happened
            dataView.stateToRestore(mRestoreDataView);
            mRestoreDataView = null;
        }
        dataViewContainer.addView(dataView);
        configureItemDecoration(getCurrentDisplayType());

        // Moments connect the fast scroller to the new recycler view on every rebuild, since the
        // previous view was discarded.
        if (getDataType() == ContentListType.MEDIA_MOMENTS && fastScroller != null) {
            fastScroller.setRecyclerView(dataView.getRecyclerView());
            fastScroller.setOnTouchCallback(this);
            fastScroller.setVisibility(View.VISIBLE);
        }

        updateAlphaBar();

        if (selectedItemsIndex.size() > 0) {
            //select the items again once the data has been loaded
            shouldSelectItemsAfterRestore = true;
        }

        if (mReorderListModeEnabled) {
            enableReorderListMode();
        } else if (!selectionWithoutActionModeEnabled) {
            // After a rotation with two checked items, for example, or with select mode kept on
            // and nothing checked, the action mode is started again.
            boolean isPerformingActionMode =
                    selectedItemsIndex.size() > 0 || isSelectionModeOn() ||
                            (selectedItemsIndex.size() == 0) && restoreZeroSelectedItemsActionMode;
            if (isPerformingActionMode) {
                startActionMode();
            }
        }

        // Applied last, so the new view reflects a select-all that was active before the rebuild.
        dataView.setSelectAll(mAllItemsSelected);
    }

    /**
     * Shows the bar only if alphaBarMode covers the view type, the sort is by title, no search or
     * filters are active, and the total exceeds ALPHA_BAR_VISIBLE_ABOVE. For example, 200 items
     * sorted TITLE_DESC with mode LIST show it in LIST and hide it in GRID.
     */
    private void setAlphaBarAvailability(ViewMode viewType, int itemsTotalCount) {
        if(alphaBar == null){
            return;
        }
        boolean shouldShowAlphabar = false;

        switch (viewType) {
            case LIST:
                shouldShowAlphabar = (alphaBarMode == AlphaBarMode.BOTH ||
                        alphaBarMode == AlphaBarMode.LIST) &&
                        (currentSortType == SortOrder.TITLE_ASC ||
                                currentSortType == SortOrder.TITLE_DESC) && !isInSearchMode()
                        && itemsTotalCount > ALPHA_BAR_VISIBLE_ABOVE
                        && !(mSelectedFilters != null && mSelectedFilters.size() > 0);
                alphaBar.setVisibility(shouldShowAlphabar ? View.VISIBLE : View.GONE);
                break;
            case GRID:
                shouldShowAlphabar = (alphaBarMode == AlphaBarMode.BOTH ||
                        alphaBarMode == AlphaBarMode.GRID) &&
                        (currentSortType == SortOrder.TITLE_ASC ||
                                currentSortType == SortOrder.TITLE_DESC) && !isInSearchMode()
                        && itemsTotalCount > ALPHA_BAR_VISIBLE_ABOVE
                        && !(mSelectedFilters != null && mSelectedFilters.size() > 0);
                alphaBar.setVisibility(shouldShowAlphabar ? View.VISIBLE : View.GONE);
                break;
            default:
                shouldShowAlphabar = false;
        }

        if (shouldShowAlphabar) {
            alphaBar.showBackgroundVisible();
        }
    }

    public void onUpdatePlayList(String newName) {
        // Sends a RENAME request for the selected playlist with its new name, then closes the
        // action mode.
        DocumentLists<T> documents = new DocumentLists<>();
        documents.setItems(dataView.getSelectedItems());

        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        bundle.putString(getString(R.string.param_new_filename), newName);
        bundle.putInt(getString(R.string.param_selected_action_for_items),
                ItemAction.RENAME.ordinal());
        bundle.putSerializable(getString(R.string.param_selected_items_for_action), documents);

        dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bundle);
        exitAnySupportedActionMode();
    }

    public void onNewFileNameEntered(String newName) {
        // Sends the same RENAME request, used for file renames from the generic file dialog.
        DocumentLists<T> documents = new DocumentLists<>();
        documents.setItems(dataView.getSelectedItems());

        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        bundle.putString(getString(R.string.param_new_filename), newName);
        bundle.putInt(getString(R.string.param_selected_action_for_items),
                ItemAction.RENAME.ordinal());
        bundle.putSerializable(getString(R.string.param_selected_items_for_action), documents);

        dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bundle);
        exitAnySupportedActionMode();
    }

    public void onDeleteConfirmed() {
        // Builds the DELETE request from the checked items before the action mode is exited, since
        // exiting turns select mode off.
        DocumentLists<T> documents = new DocumentLists<>();
        documents.setItems(dataView.getSelectedItems());

        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        bundle.putInt(getString(R.string.param_selected_action_for_items),
                ItemAction.DELETE.ordinal());
        bundle.putSerializable(getString(R.string.param_selected_items_for_action), documents);

        // Deleting inside a playlist also sends the sort, the playlist argument and the playlist
        // node as async items. It asks for a blocking dialog when items were checked, and leaves
        // the screen before the event is dispatched.
        if (getDataType() == ContentListType.MUSIC_PLAYLIST_SONGS
                || getDataType() == ContentListType.PHOTO_PLAYLISTS_PHOTOS) {
            bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
            bundle.putInt(getString(R.string.param_current_sorting), getCurrentSortType().ordinal());

            ContentArguments.StringArgument dataLoadingArgument = null;
            if (getArguments() != null) {
                dataLoadingArgument = (ContentArguments.StringArgument)
                        getArguments()
                                .getSerializable(getString(R.string.param_data_fragment_argument));
            }

            if (dataLoadingArgument != null) {
                bundle.putSerializable(getString(R.string.param_data_fragment_argument),
                        dataLoadingArgument);
                List<T> data = new ArrayList<>();
                data.add((T) dataLoadingArgument.folderNode);
                documents.setAsyncItems(data);
                bundle.putSerializable(getString(R.string.param_selected_items_for_action),
                        documents);
            }

            if (dataView.getSelectedItems().size() > 0) {
                bundle.putBoolean(getString(R.string.param_show_blocking_dialog), true);
            }

            exitAnySupportedActionMode();
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            exitAnySupportedActionMode();
        }

        dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bundle);
    }

    public void onSearchCriteriaSubmitted(String searchCriteria) {
        // An empty text is stored but dispatches nothing. A non-empty one shows the loading view,
        // logs the query and sends a search event built from the arguments.
        this.searchCriteria = searchCriteria;
        if (dataView != null && !TextUtils.isEmpty(this.searchCriteria)) {
            initialLoading.setVisibility(View.VISIBLE);
            Answers.getInstance().logSearch(new SearchEvent()
                    .putQuery(this.searchCriteria)
                    .putCustomAttribute("Screen", getDataType().name()));
            dispatchUiEvent(BusEvents.UiEvent.UI_DATA_SEARCH, tryGetSearchArguments());
            dataView.scrollOnTop();
        }
    }

    public void onAdvanceSearchCriteriaSubmitted(String searchCriteria, ContentType advanceSearchType,
            boolean folderOnly, String folderUrl, boolean includeSubfolders, SearchScope searchScope) {
        // Builds an advanced search on top of the arguments bundle: type and scope as ordinals,
        // and a StringArgument with the text. The folder URL is added only for folder-only or
        // show-all searches with a non-empty URL, and the subfolder choice goes under the
        // force-cache key.
        this.searchCriteria = searchCriteria;

        if (!TextUtils.isEmpty(this.searchCriteria)) {
            initialLoading.setVisibility(View.VISIBLE);
            ContentArguments.StringArgument dataLoadingArgument = new ContentArguments.StringArgument();
            Bundle bundle = tryGetSearchArguments();
            dataLoadingArgument.stringArgument = this.searchCriteria;
            bundle.putInt(getString(R.string.param_advance_search_type),
                    advanceSearchType.ordinal());
            bundle.putInt("key_param_advance_search_folder_filtering",
                    searchScope.ordinal());

            if ((folderOnly || isSearchShowAllMode()) && !TextUtils.isEmpty(folderUrl)) {
                dataLoadingArgument.folderSearchUrl = folderUrl;
            }
            dataLoadingArgument.isShowAllSearch = isSearchShowAllMode();
            bundle.putSerializable(getString(R.string.param_data_fragment_argument),
                    dataLoadingArgument);
            bundle.putBoolean(getString(R.string.param_force_enable_cache), includeSubfolders);

            Answers.getInstance().logSearch(new SearchEvent()
                    .putQuery(this.searchCriteria)
                    .putCustomAttribute("Screen", getDataType().name()));

            dispatchUiEvent(BusEvents.UiEvent.UI_DATA_ADVANCE_SEARCH, bundle);
            dataView.scrollOnTop();
        }
    }

    public Bundle tryGetSearchArguments() {
        // Returns the arguments bundle itself when present, so the data type and criteria written
        // here stay in the arguments for later requests.
        Bundle bundle;
        if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = new Bundle();
        }

        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        if (!TextUtils.isEmpty(searchCriteria)) {
            bundle.putString(getString(R.string.param_search_criteria), searchCriteria);
        }

        return bundle;
    }

    @Override
    public void onLetterSelected(String letter) {
        // Shows the loading-more row and blocks pull-to-refresh while the letter jump loads.
        loadingMoreData.setVisibility(View.VISIBLE);

        updatePullToRefreshAvailability(false);

        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        bundle.putString(getString(R.string.param_selected_az_bar_letter), letter);
        bundle.putInt(getString(R.string.param_current_sorting), currentSortType.ordinal());
        Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                .putCustomAttribute("Alpha Bar", MediaUtils2.truncateText(letter))
                .putCustomAttribute("Screen", getDataType().name()));
        dispatchUiEvent(BusEvents.UiEvent.UI_AZ_BAR_LETTER_SELECTED, bundle);
    }

    @Override
    public void onVisibleRangeChanged(int from, int to, int total) {
        // Partition lists leave the range counter untouched.
        if (!(this instanceof DevicePartitionsFragment)) {
            numbersInfo.setTheNumbers(from, to, total);
        }
    }

    public void setCustomDataType(ContentListType customDataType) {
        this.customDataType = customDataType;
    }

    @Override
    public void onReadyToLoadData(boolean canTrySkipContentCache, boolean reload) {
        lastTimeStamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(searchCriteria)) {
            onSearchCriteriaSubmitted(searchCriteria);
        } else {
            if (dataView != null && initialLoading != null) {
                initialLoading.setVisibility(View.VISIBLE);
            }
            Bundle bundle;
            if (getArguments() != null) {
                bundle = getArguments();
            } else {
                bundle = new Bundle();
            }

            bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
            bundle.putInt(getString(R.string.param_current_sorting), currentSortType.ordinal());
            if (isMediaGroupPicker() || (this instanceof PhotosPlaylistFragment)
                    || (this instanceof MusicPlaylistsFragment)) {
                ContentArguments.StringArgument stringArgument =
                        new ContentArguments.StringArgument();
                stringArgument.setStringCacheArgument("disable_data_cache_arg");
                bundle.putSerializable(getString(R.string.param_data_fragment_argument),
                        stringArgument);
            } else {
                bundle = checkAndAddActiveFilterCategories(bundle);
            }

            dispatchUiEvent(
                    (isLoadingInitialData() || reload) ? BusEvents.UiEvent.UI_INITIAL_DATA_NEEDED
                            : BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED, bundle);
        }
    }

    private Bundle checkAndAddActiveFilterCategories(Bundle bundle) {
        //The filtering is available only for All Songs, Videos, Images, All Documents and Moments.
        boolean isAvailableFiltering = getDataType() != null && (
                getDataType() == ContentListType.VIDEOS_ALL
                        || getDataType() == ContentListType.PHOTOS_ALL
                        || getDataType() == ContentListType.SONGS_ALL
                        || getDataType() == ContentListType.DOCUMENTS_ALL
                        || getDataType() == ContentListType.MEDIA_MOMENTS);

        if (!isAvailableFiltering) {
            return bundle;
        }

        // Restore the saved filter categories when no filter categories are currently active
        if (mSelectedFilters != null && mSelectedFilters.size() > 0 || restoreActiveFilters()) {
            // The restore call runs only when no filters are active, and it reloads the saved ones
            // into mSelectedFilters. When nothing applies, the argument key is removed so an
            // earlier filter argument is not resent.
            ContentArguments.FiltersArguments filterArguments = new ContentArguments.FiltersArguments();
            filterArguments.addFilterCategories(mSelectedFilters);
            filterArguments.setTextActiveFiltersForMediaLoad(textActiveFilters);
            filterArguments.setLanguageID(MediaUtils2.getLanguageCode(getContext()));
            bundle.putSerializable(getString(R.string.param_data_fragment_argument),
                    filterArguments);
        } else {
            bundle.remove(getString(R.string.param_data_fragment_argument));
        }
        return bundle;
    }

    private synchronized boolean restoreActiveFilters() {
        // Works only inside MainActivity: it clears the list, refills it from preferences, and
        // returns true when at least one saved group exists. In other activities the list is left
        // as is and false is returned.
        boolean result = false;

        if (getActivity() instanceof MainActivity) {
            mSelectedFilters.clear();
            List<MediaGroup> filters = getSavedActiveFilters();
            if (filters != null && filters.size() > 0) {
                mSelectedFilters.addAll(filters);
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onMoreDataNeeded(Direction direction) {
        // Without a fast scroller, requests go out immediately.
        if (fastScroller == null) {
            loadMoreData(direction);
        } else {
            // Postpone loading more data while the fast scroller handle is being dragged
            if (!fastScroller.isTouchingHandle()) {
                loadMoreData(direction);
            } else {
                wasMoreDataRequested = true;
            }
        }
    }

    private void loadMoreData(Direction direction) {
        // Search requests reuse the search arguments; other requests use getArguments as is. Both
        // get the direction as an ordinal plus any filter categories.
        loadingMoreData.setVisibility(View.VISIBLE);
        Bundle bundle;
        if (isInSearchMode() || isAdvanceSearchMode()) {
            //search criteria is relevant, put it in bundle
            bundle = tryGetSearchArguments();
        } else {
            bundle = getArguments();
        }

        bundle.putInt(getString(R.string.param_more_data_loading_direction), direction.ordinal());
        bundle = checkAndAddActiveFilterCategories(bundle);
        dispatchUiEvent(BusEvents.UiEvent.UI_MORE_DATA_NEEDED, bundle);
    }

    @Override
    public void onLayoutManagerChanged() {
        configureItemDecoration(getCurrentDisplayType());
    }

    private void configureItemDecoration(ViewMode currentDisplayType) {
        // Grid uses spacing decoration and makes header rows span all columns; with a span count
        // of 4, a header takes 4 cells and each item 1. Other modes use bottom spacing. The grid
        // branch expects the layout manager to be an AutoFitGridLayoutManager.
        if (itemDecoration != null) {
            dataView.getRecyclerView().removeItemDecoration(itemDecoration);
        }
        if (currentDisplayType == ViewMode.GRID) {
            itemDecoration = new SpacingItemDecoration();
            AutoFitGridLayoutManager layoutManager = (AutoFitGridLayoutManager) dataView
                    .getRecyclerViewLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(final int position) {
                    int spanCount = 1;
                    if (dataView.getRecyclerView().getAdapter()
                            .getItemViewType(position) == BaseListAdapter.ItemType.HEADER
                            .ordinal()) {
                        GridLayoutManager layoutManager = (GridLayoutManager) dataView
                                .getRecyclerViewLayoutManager();
                        spanCount = layoutManager.getSpanCount();
                    }
                    return spanCount;
                }
            });
        } else {
            itemDecoration = new BottomSpacingItemDecoration();
        }

        dataView.getRecyclerView().addItemDecoration(itemDecoration);
    }

    /*
     * Fast scrolling handling
     */
    @Override
    public void onHandleTouchStateChanged(boolean touching) {

        // Replays a deferred request when the handle is released, always in the forward direction.
        if (!touching) {
            if (wasMoreDataRequested) {
                wasMoreDataRequested = false;
                onMoreDataNeeded(Direction.Forward);
            }
        }
    }

    @Override
    protected void onTemplateChanged(Bundle payload) {
        super.onTemplateChanged(payload);
        if (payload.containsKey(getString(R.string.param_template_loaded_items)) && payload
                .containsKey(getString(R.string.param_current_data_type)) && payload
                .containsKey(getString(R.string.param_template_items_load_info))) {
            //update only if the data type is right
            int dataTypeOrdinal = payload.getInt(getString(R.string.param_current_data_type));
            ContentListType dataType = ContentListType.values()[dataTypeOrdinal];

            LoadInfo loadInfo = (LoadInfo) payload
                    .getSerializable(getString(R.string.param_template_items_load_info));
            boolean isOutdatedCallback = !getDataType().equals(dataType);
            boolean isSearchCriteriaCallback =
                    !isInSearchMode() && !TextUtils.isEmpty(loadInfo.getLabel());
            boolean hasActiveFilters = mSelectedFilters != null && mSelectedFilters.size() > 0
                    && !TextUtils.isEmpty(textActiveFilters);
            boolean isFilteredCallback =
                    loadInfo != null && (loadInfo.getBatchSource() instanceof ContentArguments.FiltersArguments);
            boolean awaitingFilteredCallback = hasActiveFilters && !isFilteredCallback;
            boolean isStaleFilteredCallback = false;

            if (hasActiveFilters && isFilteredCallback) {
                String activeFilters =
                        ((ContentArguments.FiltersArguments) loadInfo.getBatchSource()).getTextActiveFiltersForMediaLoad();
                // Active text A with a result built for text B, for example, counts as stale; a
                // result with empty filter text is not treated as stale.
                isStaleFilteredCallback = !TextUtils.isEmpty(activeFilters) && !activeFilters
                        .equals(textActiveFilters);
            }

            //check if the data to be loaded now is unrelated to this fragment anymore
            if (isOutdatedCallback || isSearchCriteriaCallback || awaitingFilteredCallback
                    || isStaleFilteredCallback) {
                return;
            }

            // The loading-more row stays visible when a letter jump also prefetches the previous
            // page; otherwise it is hidden.
            boolean isTriggeredByFastJumpToOtherSection =
                    loadInfo != null && loadInfo.isFirstBatchOfALetter() && loadInfo
                            .isShouldPrefetchPreviousPage();
            loadingMoreData.setVisibility(
                    isTriggeredByFastJumpToOtherSection ? View.VISIBLE : View.INVISIBLE);
            if (fastScroller != null) {
                fastScroller.onDataUpdated();
            }

            DocumentLists<T> documents =
                    (DocumentLists<T>) payload.getSerializable(getString(R.string.param_template_loaded_items));
            List<T> displayableItems = new ArrayList<>();
            // A missing list yields an empty batch rather than an error.
            if (documents != null && documents.getItems() != null) {
                displayableItems.addAll(documents.getItems());
            }
            int itemsTotalCount = payload.getInt(getString(R.string.param_template_items_total_count));

            // Counts are reported once per fresh fragment, using the total rather than the batch
            // size.
            if (!gaCountEventSent) {
                AnalyticsTracker.sendCountDimension(dataType, itemsTotalCount);
                EventTracker.sendCountEvent(dataType, itemsTotalCount);
                gaCountEventSent = true;
            }

            // Group pickers keep entries that are Displayable and editable by others, or whose
            // owner id matches this device's identifier ignoring case. The kept count is used as
            // the total.
            if (isMediaGroupPicker()) {
                List<FileEntry> filterFileEntries = new ArrayList<>();
                for (FileEntry entry : displayableItems) {
                    if (entry instanceof Displayable && ((Displayable) entry).isEditableByOthers()
                            || ((Displayable) entry).getOwnerId()
                            .equalsIgnoreCase(ServiceLocator.get(AppPreferences.class).getAndroidUniqueIdentifier())) {
                        filterFileEntries.add(entry);
                    }
                }
                displayableItems = (List<T>) filterFileEntries;
                dataView.addData(displayableItems, displayableItems.size(), loadInfo);
                setAlphaBarAvailability(displayType, displayableItems.size());
            } else {
                //keep the reordered items while the reorder mode is on and the items are reloaded
                if(isReorderListModeEnabled() && displayableItems.size() == reorderedtems.size()) {
                    displayableItems = reorderedtems;
                }
                dataView.addData(displayableItems, itemsTotalCount, loadInfo);
                setAlphaBarAvailability(displayType, itemsTotalCount);
            }

            // Checked positions are restored only now that items exist, and the action mode is
            // invalidated so its count reflects them.
            if (shouldSelectItemsAfterRestore){
                dataView.setSelectedItemsWithIndexes(selectedItemsIndex);
                shouldSelectItemsAfterRestore = false;
                invalidateActionMode();
            }
            updatePullToRefreshAvailability(true);
        }

        // Connection status is forwarded to navigation whether or not the payload carried data.
        if (payload.containsKey(getString(R.string.param_template_connection_status))) {
            dispatchCommand(BusEvents.UiCommand.CMD_UPDATE_NAV_CONNECTIVITY, payload);
        }
    }

    @Override
    public void onReadyToRemoveProgressView() {
        // The empty message shows when the view has no items once loading finishes.
        if (dataView != null) {
            toggleNoContentMessageState(dataView.getDisplayableItems() == null || dataView
                    .getDisplayableItems().size() <= 0);
        }
        updatePullToRefreshAvailability(true);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        initialLoading.setVisibility(View.GONE);
    }

    public void toggleNoContentMessageState(boolean noContent) {
        // For local content without storage permission, the message names the missing permission
        // group; otherwise the generic no-content text is used. The illustration shows only for
        // empty search results.
        String messageToShow = null;
        if (!PermissionManager.hasStoragePermission() &&
                getDataType() == ContentListType.LOCAL_CONTENT) {
            //provide different message if the user has not granted the storage permission
            PermissionManager permissionManager =
                    ServiceLocator.get(PermissionManager.class);
            String permissionGroupName =
                    permissionManager.getGroupLabel(PermissionGroup.STORAGE, getActivity());
            messageToShow = String.format(
                    getString(R.string.permission_not_granted_detection_msg_single),
                    permissionGroupName);
        } else {
            messageToShow = getContext().getString(R.string.no_content_message);
        }

        if (noContentMessage != null) {
            TextView textView = (TextView) noContentMessage.findViewById(R.id.results_message);
            textView.setText(messageToShow);
            int imageVisibility = View.GONE;
            if (noContent) {
                if (isAdvanceSearchMode() || isInSearchMode()) {
                    imageVisibility = View.VISIBLE;
                }
            }
            ((ImageView) noContentMessage.findViewById(R.id.imageView))
                    .setVisibility(imageVisibility);
            // INVISIBLE keeps the message's space in the layout when content exists.
            noContentMessage.setVisibility(noContent ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Load data received outside the standard data request scenarios.
     *
     * @param data data received
     */
    public final void displayReceivedData(List<T> data, int itemsTotalcount, LoadInfo loadInfo) {
        // Unlike onTemplateChanged, this applies the data without any stale-result checks.
        toggleNoContentMessageState(data.size() <= 0);
        setAlphaBarAvailability(displayType, itemsTotalcount);
        dataView.addData(data, itemsTotalcount, loadInfo);
    }

    @Override
    public void onItemSelectionChanged() {
        // Refreshes the bar only while select mode and an action mode are both active.
        if (selectModeOn && mActionMode != null) {
            mActionMode.invalidate();
            updatePullToRefreshAvailability(false);
        }
    }

    @Override
    public void onAllItemsSelectedChanged(boolean isManualSelection) {
        this.isManualSelection = isManualSelection;

        int displayableItemsCount = dataView != null && dataView.getDisplayableItems() != null
                ? dataView.getDisplayableItems().size()
                : 0;

        // For example, 20 displayed and 20 checked gives true unless the change was manual. With
        // nothing displayed and nothing checked, it is also true when not manual.
        mAllItemsSelected = !this.isManualSelection && dataView != null
                && dataView.getCheckedItemCount() == displayableItemsCount;

        if (dataView != null) {
            dataView.setSelectAll(mAllItemsSelected);
        }
        invalidateActionMode();
    }

    public void invalidateActionMode() {
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful picker result sends the pending copy or move with the destination from the
        // picker_destination extra. Finishing the action mode is left to onResume.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            DocumentLists<T> documents = new DocumentLists<>();
            documents.setItems(dataView.getSelectedItems());

            Bundle bundle = new Bundle();
            bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
            bundle.putInt(getString(R.string.param_selected_action_for_items),
                    selectedActionWithDestination.ordinal());
            bundle.putString(getString(R.string.param_selected_path_for_action),
                    data.getExtras().getString("picker_destination"));
            bundle.putSerializable(getString(R.string.param_selected_items_for_action), documents);

            dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bundle);
            selectedActionWithDestination = null;
            shouldFinishActionMode = true;
        }
    }

    /*
     * Action mode methods
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        /**
         * Replaces the mode's title area. In reorder mode it shows an "others can edit" checkbox
         * for the playlist; otherwise a spinner with the checked count and select-all or
         * deselect-all choices. The close button is restyled after each update.
         */
        private void updateActionMode(final int checkedSize, final ActionMode actionMode) {
            if (actionMode != null) {

                if (isReorderListModeEnabled()) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        final LayoutInflater inflater = activity.getLayoutInflater();
                        View customNavView = inflater.inflate(R.layout.others_can_edit_checkbox, null);
                        final CheckBox checkBox = (CheckBox) customNavView.findViewById(R.id.others_can_edit_checkbox);
                        ContentArguments.StringArgument dataLoadingArgument = null;
                        if (getArguments() != null) {
                            dataLoadingArgument = (ContentArguments.StringArgument)
                                    getArguments()
                                            .getSerializable(
                                                    getString(R.string.param_data_fragment_argument));
                        }
                        // Toggling the checkbox sends the new edit permission for the playlist
                        // node, then leaves the action mode and the screen.
                        if (dataLoadingArgument != null) {
                            final Displayable displayable = dataLoadingArgument.folderNode;
                            checkBox.setChecked(displayable.isEditableByOthers());
                            checkBox.setText(displayable.isEditableByOthers() ? R.string.playlist_others_can_edit
                                    : R.string.playlist_you_can_edit);
                            final ContentArguments.StringArgument finalDataLoadingArgument = dataLoadingArgument;
                            checkBox.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override public void onCheckedChanged(
                                                final CompoundButton buttonView,
                                                final boolean isChecked) {
                                            buttonView.setText(isChecked ?
                                                    R.string.playlist_others_can_edit :
                                                    R.string.playlist_you_can_edit);
                                            ServiceLocator.get(BusinessManager.class).uiStateController.prepareUpdate();
                                            ServiceLocator.get(BusinessManager.class).businessLogicMisc.showPlaylistEditResult(
                                                    finalDataLoadingArgument, isChecked);
                                            if(getActivity() != null){
                                                exitAnySupportedActionMode();
                                                if(getActivity() != null) {
                                                    getActivity().onBackPressed();
                                                }
                                            }
                                        }
                                    });
                        }
                        actionMode.setCustomView(customNavView);
                    }
                } else {
                    // The empty first option is the prompt slot. onItemSelected resets the spinner
                    // to it after each choice, so picking the same choice again still fires.
                    final String[] options =
                            {"", getString(R.string.select_all), getString(R.string.deselect_all)};
                    int displayableItemsCount = dataView.getDisplayableItems() != null
                            ? dataView.getDisplayableItems().size()
                            : 0;
                    final TitledSpinnerAdapter adapter = new TitledSpinnerAdapter(getActivity(),
                            getString(R.string.select_items), String.format(
                            getResources().getString(R.string.selected), String.valueOf(checkedSize)),
                            mAllItemsSelected, options, dataView.getCheckedItemCount(),
                            displayableItemsCount);
                    final Spinner selectSpinner = new Spinner(getActivity());
                    selectSpinner.setLayoutParams(
                            new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                                    ActionBar.LayoutParams.MATCH_PARENT));
                    selectSpinner.getBackground().setColorFilter(
                            getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    selectSpinner.setAdapter(adapter);
                    selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override public void onItemSelected(final AdapterView<?> parent,
                                final View view, final int position, final long id) {
                            switch (position) {
                                case 0:
                                    //do nothing, this represents the prompt item
                                    break;
                                case 1:
                                    selectSpinner.setSelection(0);
                                    selectAllItems(true);
                                    break;
                                case 2:
                                    selectSpinner.setSelection(0);
                                    selectAllItems(false);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override public void onNothingSelected(final AdapterView<?> parent) {
                        }
                    });
                    actionMode.setCustomView(selectSpinner);
                }
            }

            customizeActionModeCloseButton();
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Entering the mode turns select mode on, records the mode, tells the activity, and
            // sets editing for reorder mode. It then builds the first menu by calling
            // onPrepareActionMode directly.
            turnOnSelectMode();
            mActionMode = actionMode;
            if (actionModeChangeListener != null) {
                actionModeChangeListener.onActionModeChanged(true);
            }

            //either enable data reordering, or disable this option
            if (dataView.allowsReordering() && isReorderListModeEnabled()) {
                dataView.enableEditing();
            } else {
                dataView.disableEditing();
            }

            updatePullToRefreshAvailability(false);
            onPrepareActionMode(actionMode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Runs on every invalidate. The menu is cleared, the title view refreshed, and the
            // actions menu inflated and filtered when one or more items are checked or reorder
            // mode is on.
            final int checkedSize = dataView.getCheckedItemCount();
            menu.clear();

            updateActionMode(checkedSize, actionMode);

            Activity activity = getActivity();

            switch (checkedSize) {
                case 0:
                    if (isReorderListModeEnabled()) {
                        if (activity != null && activity instanceof AppCompatActivity) {
                            activity.getMenuInflater().inflate(R.menu.actions_menu, menu);
                        }
                        setupAvailableOptions(menu, checkedSize);
                    } else {
                        // With nothing checked outside reorder mode, the mode closes unless it was
                        // opened to stay open with zero items.
                        if (!restoreZeroSelectedItemsActionMode) {
                            exitAnySupportedActionMode();
                        }
                    }
                    return true;
                case 1:
                    if (activity != null && activity instanceof AppCompatActivity) {
                        activity.getMenuInflater().inflate(R.menu.actions_menu, menu);
                    }
                    setupAvailableOptions(menu, checkedSize);
                    return true;
                default:
                    if (activity != null && activity instanceof AppCompatActivity) {
                        activity.getMenuInflater().inflate(R.menu.actions_menu, menu);
                    }
                    setupAvailableOptions(menu, checkedSize);
                    return true;
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Each action reads the selection and either opens a dialog or picker or dispatches
            // UI_ITEMS_SELECTED; false is returned for every item.
            DocumentLists documents = new DocumentLists<>();

            switch (menuItem.getItemId()) {
                case R.id.action_copy:
                    // Copy only records the action here; onActivityResult builds the request once
                    // a folder is picked.
                    selectedActionWithDestination = getSelectedAction(menuItem);
                    //we need to select a folder, so start the FolderPickerActivity
                    FolderPickerActivity.showFromDataFragment(DataFragment.this, 1);
                    break;
                case R.id.action_move:
                    // Move also writes the action and the items into getPayload before opening the
                    // picker.
                    documents.setItems(dataView.getSelectedItems());
                    getPayload().putInt(getString(R.string.param_selected_action_for_items),
                            getSelectedAction(menuItem).ordinal());
                    getPayload().putSerializable(getString(R.string.param_selected_items_for_action),
                            documents);
                    selectedActionWithDestination = getSelectedAction(menuItem);
                    //we need to select a folder, so start the FolderPickerActivity
                    FolderPickerActivity.showFromDataFragment(DataFragment.this, 1);
                    break;
                case R.id.action_download:
                case R.id.action_upload:
                    //only files are transferred, folders are left out
                    List<FileEntry> selectedItems = new ArrayList<>();
                    // Folders are left out. A selection of only folders gives zero items and a
                    // toast, while a mixed selection keeps its files.
                    int droppedItems =
                            dataView.getSelectedItemsWithoutFolders(selectedItems);

                    if (droppedItems > 0 && selectedItems.size() == 0) {
                        Toast.makeText(getActivity(),
                                getString(R.string.actions_download_nothing_downloadable),
                                Toast.LENGTH_SHORT).show();
                        exitAnySupportedActionMode();
                        break;
                    } else {
                        // Without storage permission, the permission is requested and the mode
                        // stays open so the action can be retried.
                        if (!PermissionManager.hasStoragePermission()) {
                            PermissionManager
                                    .requestPermission((AppCompatActivity) getContext(), PermissionGroup.STORAGE);
                            break;
                        }
                        documents.setItems(selectedItems);
                        Bundle bundle = new Bundle();
                        bundle.putInt(getString(R.string.param_selected_action_for_items), getSelectedAction(menuItem).ordinal());
                        bundle.putSerializable(getString(R.string.param_selected_items_for_action), documents);

                        dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bundle);

                        exitAnySupportedActionMode();
                        break;
                    }
                case R.id.action_play:
                    List<FileEntry> playlistItems = new ArrayList<>();
                    // Only items matching TypeMarker are played. In moment lists, a single
                    // VideoItem switches the handlers to moment playback.
                    dataView.getSelectedItemsOfType(TypeMarker.class, playlistItems);
                    boolean isMomentItems = false;
                    if (getDataType() == ContentListType.MEDIA_MOMENT_DETAILS
                            || getDataType() == ContentListType.MEDIA_MOMENTS) {
                        for (FileEntry item : playlistItems) {
                            if (item instanceof VideoItem) {
                                isMomentItems = true;
                                break;
                            }
                        }
                    }
                    //when casting, use the queue action
                    if (CastLaunchManager.getInstance().isConnected()) {
                        QueueAction queueAction =
                                ActionFactory.createPlayerActionOrRemote(DataFragment.this, null, isMomentItems);
                        if (queueAction != null) {
                            Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                    .putCustomAttribute("Media Action", ItemAction.PLAY.name())
                                    .putCustomAttribute("Screen", getDataType().name()));
                            queueAction.queueMultiple(playlistItems, null, true);
                        }
                    } else {
                        ActionHandler actionHandler =
                                ActionFactory.createActionOrRemote(DataFragment.this, null, isMomentItems);
                        if (actionHandler != null) {
                            Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                    .putCustomAttribute("Media Action", ItemAction.PLAY.name())
                                    .putCustomAttribute("Screen", getDataType().name()));
                            actionHandler.openList(playlistItems);
                        }
                    }
                    exitAnySupportedActionMode();
                    break;
                case R.id.action_delete:
                    // Local content needs storage permission first. The dialog then only asks for
                    // confirmation, and the selection stays in place.
                    if (dataView.getSelectedItems().size() > 0) {
                        boolean requiresPermission =
                                getDataType() == ContentListType.LOCAL_CONTENT
                                || getDataType() == ContentListType.LOCAL_CONTENT_FOLDERS
                                || getDataType() == ContentListType.LOCAL_CONTENT_FOLDERS_SHORTCUT;
                        boolean isPermissionGranted = PermissionManager.hasStoragePermission();
                        if (requiresPermission && !isPermissionGranted) {
                            PermissionManager
                                    .requestPermission((AppCompatActivity) getContext(), PermissionGroup.STORAGE);
                            break;
                        }
                        DeletePermissionDialog dialog = DeletePermissionDialog
                                .newInstance(getString(R.string.delete),
                                        getString(R.string.cancel),
                                        getString(R.string.delete));
                        dialog.setItemCount(dataView.getSelectedItems().size());
                        dialog.show(getActivity().getSupportFragmentManager(),
                                DeletePermissionDialog.TAG);
                        Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                .putCustomAttribute("Media Action", ItemAction.DELETE.name())
                                .putCustomAttribute("Screen", getDataType().name()));
                    }
                    break;
                case R.id.action_rename:
                    // Displayable entries get the playlist dialog, flagged for albums, and only
                    // for a single selection. Other entries get a file rename dialog with the
                    // current name and extension, ignoring case for folders, after a storage check
                    // for local content.
                    if (dataView.getSelectedItems().size() > 0) {
                        final FileEntry entry = dataView.getSelectedItems().get(0);
                        if (entry instanceof Displayable) {
                            if (dataView.getSelectedItems().size() == 1) {
                                final PlaylistDetailsDialog dialog =
                                        PlaylistDetailsDialog
                                                .newInstance("", false, entry instanceof Album,
                                                        getContext());
                                dialog.setPlaylist((Displayable) dataView.getSelectedItems().get(0));
                                dialog.show(getActivity().getSupportFragmentManager(),
                                        PlaylistDetailsDialog.TAG);
                            }
                        } else {
                            boolean isLocalContent = getDataType() == ContentListType.LOCAL_CONTENT
                                    || getDataType() == ContentListType.LOCAL_CONTENT_FOLDERS
                                    || getDataType()
                                    == ContentListType.LOCAL_CONTENT_FOLDERS_SHORTCUT;
                            boolean isPermissionGranted = PermissionManager.hasStoragePermission();
                            if (isLocalContent && !isPermissionGranted) {
                                PermissionManager
                                        .requestPermission((AppCompatActivity) getContext(), PermissionGroup.STORAGE);
                                break;
                            }
                            GenericFileDialog genericFileDialog =
                                    GenericFileDialog.newInstance(getContext(),
                                            FileOperationType.RENAME_FILE);
                            genericFileDialog.setOriginalName(
                                    MediaUtils2.getFileName(entry.getName(), entry.getExtension()));
                            if (entry.isDirectory()) {
                                genericFileDialog.setIgnoreCase();
                            }
                            Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                    .putCustomAttribute("Media Action", ItemAction.RENAME.name())
                                    .putCustomAttribute("Screen", getDataType().name()));
                            genericFileDialog
                                    .show(getActivity().getSupportFragmentManager(),
                                            GenericFileDialog.TAG);
                        }
                    }
                    break;
                case R.id.action_add_to_existing_playlist:
                case R.id.action_add_to_existing_slideshow:
                    if (dataView.getSelectedItems().size() > 0) {

                        // The first item decides the list type sent with the items; a type that is
                        // neither audio nor image gives -1.
                        ContentListType documentListType = null;
                        if (dataView.getSelectedItems().get(0)
                                instanceof AudioFile) {
                            documentListType = ContentListType.MUSIC_PLAYLISTS;
                        } else if (dataView.getSelectedItems()
                                .get(0) instanceof ImageFile) {
                            documentListType = ContentListType.PHOTO_PLAYLISTS;
                        }

                        documents.setItems(dataView.getSelectedItems());

                        Bundle bundle = new Bundle();
                        bundle.putInt(getString(R.string.param_current_data_type),
                                documentListType != null ? documentListType.ordinal() : -1);

                        bundle.putSerializable(
                                getString(R.string.param_selected_items_for_action),
                                documents);
                        Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                .putCustomAttribute("Media Action", ItemAction.ADD_TO_PLAYLIST.name())
                                .putCustomAttribute("Screen", getDataType().name()));
                        startActivity(new Intent(getActivity(), PickPlaylistActivity.class));

                        // The selection and the list type are captured in finals before the action
                        // mode exits, so the delayed post still has them.
                        final List<T> itemsList = dataView.getSelectedItems();
                        final ContentListType listType = documentListType;

                        //post the items once the playlist picker has been started
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                de.greenrobot.event.EventBus.getDefault().post(new TransferSnapshot(listType, (List<FileEntry>) (List) itemsList));
                            }
                        }, 500);

                        exitAnySupportedActionMode();
                    }
                    break;

                case R.id.action_add_new_slideshow:
                case R.id.action_add_new_playlist:
                    // The new-playlist dialog is flagged for photos when the first item is an
                    // image, and it receives the selection before the mode closes.
                    List<T> checkedItems = dataView.getSelectedItems();
                    if (checkedItems.size() > 0) {
                        ContentListType listType = null;
                        if (checkedItems.get(0) instanceof AudioFile) {
                            listType = ContentListType.MUSIC_PLAYLISTS;
                        } else if (checkedItems.get(0)
                                instanceof ImageFile) {
                            listType = ContentListType.PHOTO_PLAYLISTS;
                        }

                        Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                .putCustomAttribute("Media Action", ItemAction.CREATE_PLAYLIST.name())
                                .putCustomAttribute("Screen", getDataType().name()));
                        final PlaylistDetailsDialog dialog =
                                PlaylistDetailsDialog
                                        .newInstance("", false,
                                                ContentListType.PHOTO_PLAYLISTS
                                                        == listType, getContext());
                        if (dialog != null) {
                            dialog.setSelectedItems((List<FileEntry>) (List) checkedItems);
                            dialog.show(getActivity().getSupportFragmentManager(),
                                    PlaylistDetailsDialog.TAG);
                        }
                        exitAnySupportedActionMode();
                    }

                    break;
                case R.id.action_share_files:
                case R.id.action_share_local_files:
                case R.id.action_share_urls:
                    List<FileEntry> shareFiles = new ArrayList<>();
                    int skipped = dataView.getSelectedItemsWithoutFolders(shareFiles);
                    if (skipped > 0 && shareFiles.size() == 0) {
                        Toast.makeText(getActivity(),
                                getString(R.string.actions_share_no_folders), Toast.LENGTH_SHORT)
                                .show();
                        exitAnySupportedActionMode();
                        break;
                    }
                    // URL sharing skips the storage permission check; file sharing requires it.
                    boolean checkPermission = menuItem.getItemId() != R.id.action_share_urls;
                    if (checkPermission && !PermissionManager.hasStoragePermission()) {
                        PermissionManager
                                .requestPermission((AppCompatActivity) getContext(), PermissionGroup.STORAGE);
                        break;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt(getString(R.string.param_selected_action_for_items),
                            getSelectedAction(menuItem).ordinal());
                    documents.setItems(shareFiles);
                    bundle.putSerializable(getString(R.string.param_selected_items_for_action),
                            documents);

                    dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bundle);

                    exitAnySupportedActionMode();
                    break;
                case R.id.action_confirm:
                    // Saving reads the displayed order before exiting the mode. It sends
                    // REORDER_PLAYLIST with the full list, the playlist node as async item, the
                    // sort, the argument and a blocking dialog. It then switches to DEFAULT sort
                    // if another sort is active and leaves the screen.
                    List<T> items = dataView.getDisplayableItems();
                    exitAnySupportedActionMode();

                    if (items.size() > 0) {
                        ContentArguments.StringArgument dataLoadingArgument = null;
                        if (getArguments() != null) {
                            dataLoadingArgument = (ContentArguments.StringArgument)
                                    getArguments().getSerializable(
                                            getString(R.string.param_data_fragment_argument));
                        }

                        if (dataLoadingArgument != null) {
                            List<FileEntry> playlistMetaData = new ArrayList<>();
                            playlistMetaData.add((FileEntry) dataLoadingArgument.folderNode);
                            ContentListType dataType = null;

                            if (items.get(0)
                                    instanceof AudioFile) {
                                dataType = ContentListType.MUSIC_PLAYLISTS;
                            } else if (items.get(0) instanceof
                                    ImageFile) {
                                dataType = ContentListType.PHOTO_PLAYLISTS;
                            }

                            Bundle bunde = new Bundle();
                            documents = new DocumentLists<>();
                            documents.setItems(items);
                            documents.setAsyncItems(playlistMetaData);
                            bunde.putInt(getString(R.string.param_current_data_type),
                                    dataType != null ? dataType.ordinal() : -1);
                            bunde.putInt(getString(R.string.param_selected_action_for_items),
                                    ItemAction.REORDER_PLAYLIST.ordinal());
                            bunde.putSerializable(
                                    getString(R.string.param_selected_items_for_action),
                                    documents);
                            bunde.putInt(getString(R.string.param_current_sorting),
                                    getCurrentSortType().ordinal());
                            bunde.putSerializable(getString(R.string.param_data_fragment_argument),
                                    dataLoadingArgument);
                            bunde.putBoolean(getString(R.string.param_show_blocking_dialog), true);

                            Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                                    .putCustomAttribute("Media Action", ItemAction.REORDER_PLAYLIST.name())
                                    .putCustomAttribute("Screen", getDataType().name()));
                            dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, bunde);
                            if (getCurrentSortType() != SortOrder.DEFAULT) {
                                changeSortType(SortOrder.DEFAULT);
                            }
                            if(getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }

                    break;
                case R.id.action_cancel:
                    // Cancel drops the local order by reloading the list.
                    exitAnySupportedActionMode();
                    refreshData();
                    Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                            .putCustomAttribute("Media Action", ItemAction.CANCEL.name())
                            .putCustomAttribute("Screen", getDataType().name()));
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs however the mode ends, including through the back button or
            // exitAnySupportedActionMode.
            resetActionModeDependencies();
        }
    }

    public void enableReorderListMode() {
        // The flag is set first so the started mode builds reorder menus and hides the close
        // button. turnOffSelectMode must come after startActionMode, because creating the mode
        // turns select mode on.
        mReorderListModeEnabled = true;

        if (mActionMode != null) {
            mActionMode.invalidate();
        }
        startActionMode();
        turnOffSelectMode(true);
        dataView.enableEditing();

        updatePullToRefreshAvailability(false);

        if (getActivity() != null && oneTimeReorderMessage) {
            // The hint is the playlist text when the subclass supports playlist reordering, the
            // slideshow text otherwise.
            if (isPlaylistReorderAvailable()) {
                Toast.makeText(getActivity(), R.string.reorder_playlist_message, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(), R.string.reorder_slideshow_message,
                        Toast.LENGTH_SHORT).show();
            }
            oneTimeReorderMessage = false;
        }
    }

    private void updatePullToRefreshAvailability(boolean enable) {
        // Pull-to-refresh is enabled only when asked, a data view exists, that view is not waiting
        // for top data, and no action mode is shown. A true argument during an action mode, for
        // example, still disables it.
        if (swipeRefreshLayout != null) {
            boolean pullToRefreshEnabled =
                    enable && dataView != null && !dataView.isWaitingForTopData()
                            && !isActionModeDisplayed();
            swipeRefreshLayout.setEnabled(pullToRefreshEnabled);
        }
    }

    public boolean isPlaylistReorderAvailable() {
        return false;
    }

    public boolean isSlideshowReorderAvailable() {
        return false;
    }

    public boolean isNewPlaylistAvailable() {
        return false;
    }

    public boolean isNewSlideshowAvailable() {
        return false;
    }

    /**
     * Action executed when the header action of an item is clicked.
     *
     * @param displayable item clicked
     */
    @Override
    public void onHeaderActionClicked(T displayable) {
    }

    public boolean isReorderListModeEnabled() {
        return mReorderListModeEnabled;
    }

    public void setFirstTimeReorderMessage() {
        oneTimeReorderMessage = true;
    }

    protected void softHideKeyboard() {
        // Hides the keyboard only when it is accepting text and the focused view is an EditText
        // with a window token.
        if (getActivity() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isAcceptingText()) {
                if (getActivity().getCurrentFocus() != null
                        && getActivity().getCurrentFocus().getWindowToken() != null) {
                    if (getActivity().getCurrentFocus() instanceof EditText) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                0);
                    }
                }
            }
        }
    }

    public void selectAllItems(boolean selectAll) {
        // Dispatches the selection change, then records it as a non-manual select-all and
        // refreshes the bar.
        updateItemsSelectionState(selectAll);
        mAllItemsSelected = selectAll;
        isManualSelection = false;
        invalidateActionMode();
    }

    /**
     * Plays or opens the given item, using the passed files as content source when available.
     *
     * @param item item to be played
     * @return true if the given item handling was a success, false otherwise
     */
    protected boolean onSingleClickPlayHandling(final T item, List<T> multipleFiles) {
        return onSingleClickPlayHandling(item, multipleFiles, false);
    }

    protected boolean onSingleClickPlayHandling(final T item,
            List<T> multipleFiles,
            boolean isMomentDetailsList) {
        // Chooses between casting and local handling; casting is skipped for LocalContentFragment
        // and for CloudDocument items. With no handler it returns false, showing a toast only on
        // the casting path; otherwise it returns true.
        boolean onSingleClickHandled = false;

        boolean isCastingConnected = CastLaunchManager.getInstance().isConnected();
        isCastingConnected =
                isCastingConnected && !(this instanceof LocalContentFragment)
                        && !(item instanceof CloudDocument);

        boolean momentDetailsList =
                (getDataType() == ContentListType.MEDIA_MOMENT_DETAILS)
                        || (getDataType() == ContentListType.MEDIA_MOMENTS
                        && isMomentDetailsList == true);

        if (isCastingConnected) {
            QueueAction queueAction =
                    ActionFactory.createPlayerActionOrRemote(DataFragment.this, item, momentDetailsList);
            if (queueAction == null) {
                Toast.makeText(getContext(), R.string.unsupported_file_format, Toast.LENGTH_SHORT)
                        .show();
                return onSingleClickHandled;
            }

            // A list is queued as a playlist only if it is non-empty and the receiver is
            // CHROMECAST or a custom DLNA service; otherwise a single item is queued.
            boolean shouldTryToPlayAsPlayList = (multipleFiles != null && multipleFiles.size() > 0) &&
                    (CastLaunchManager.getInstance()
                            .getCastingDevice() == ReceiverType.CHROMECAST ||
                            CastLaunchManager.getInstance()
                                    .getConnectSDKManager(getActivity()).isCustomDLNAService());

            if (shouldTryToPlayAsPlayList) {
                queueAction.queueMultiple(multipleFiles, item, true);
            } else {
                //Recent Items and Remote Content queue the single item as a list,
                //except for videos
                boolean shouldAppendSyncedItem =
                        (this instanceof RecentItemsFragment || this instanceof RemoteContentFragment)
                                && !(item instanceof VideoItem);
                if (shouldAppendSyncedItem) {
                    List<T> itemsList = new ArrayList<T>();
                    itemsList.add(item);
                    queueAction.queueMultiple(itemsList, item, true);
                } else {
                    queueAction.queue(item);
                }
            }
            onSingleClickHandled = true;
        } else {
            ActionHandler action =
                    ActionFactory.createActionOrRemote(DataFragment.this, item, momentDetailsList);
            if (action == null) {
                return onSingleClickHandled;
            }
            if (multipleFiles != null && multipleFiles.size() > 0) {
                action.openMultiple(multipleFiles, item, true);
            } else {
                action.open(item);
            }
            onSingleClickHandled = true;
        }

        return onSingleClickHandled;
    }

    protected boolean onSingleClickPlayHandling(final T item) {
        return onSingleClickPlayHandling(item, null);
    }

    protected boolean canPlayAllSameItemsOnSingleClick() {
        // False only while a cast connection exists whose device cannot play a playlist; with no
        // connection it is true.
        boolean result = true;

        //while casting, the items can be played together only if the cast device supports playlists
        if (CastLaunchManager.getInstance().isConnected() && (CastLaunchManager.getInstance()
                .isConnected() && !CastLaunchManager.getInstance()
                .canPlayPlaylist(getActivity()))) {
            result = false;
        }

        return result;
    }

    public boolean isMediaView() {
        return true;
    }

    @Override
    public void showAlphaBarBackground() {
        // The background is shown only if the bar is already visible.
        if (alphaBar != null) {
            if (alphaBar.getVisibility() == View.VISIBLE) {
                alphaBar.showBackgroundVisible();
            }
        }
    }

    @Override
    public boolean canHandleItemClick(T item) {
        return true;
    }

    @Override
    public boolean canHandleLongItemClick(T item) {
        return true;
    }

    @Override
    public boolean canSelectTheItem(T trackItem) {
        return true;
    }

    /**
     * Lets the host activity react to the action mode starting (true) or ending (false).
     */
    public interface ActionModeChangeListener {
        void onActionModeChanged(boolean isOn);
    }

    /**
     * Contains callbacks used for displaying the associated child fragment inside a container.
     */
    public interface ChildFragmentListener {

        /**
         * Event raised to trigger a parent fragment to display as current data fragment the child
         * provided
         */
        void onChildFragmentRequested(final DataFragment childToDisplay,
                final FileEntry displayableItem);

        /**
         * Event raised to trigger a parent fragment to display a fragment for the selected moment
         */
        void onMomentsShowAllFragmentRequested(final DataFragment childToDisplay,
                final FileEntry displayableItem);

        /**
         * Event raised to trigger a parent fragment to display a child with the passed search
         * criteria
         */
        void onSearchShowAllFragmentRequested(final DataFragment childToDisplay,
                final FileEntry displayableItem, final String searchCriteria, boolean searchEverywhere, String mediaLocation);
    }

    /**
     * Selects which display types may show the alpha bar. NONE never shows it, and GRID covers
     * only the grid view.
     */
    public enum AlphaBarMode {
        NONE,
        LIST,
        GRID,
        BOTH
    }
}
