/*
 * Shows a list or grid of file entries in a RecyclerView that it builds itself, loads more pages
 * as the user scrolls toward either end, and keeps a checked selection that survives reloads.
 * setup() must run first: it creates the adapter, the layout manager and the scroll listener that
 * addData() and the click handlers depend on. Each page passes through addData(), which restores
 * checked flags from the selection, replaces the adapter list, and then adjusts the scroll
 * position according to the load direction, a pending view switch or a saved orientation state.
 * The scroll listener and addData() share the waiting and last-batch flags, so only one page
 * request is in flight per end. Subclasses supply view creation and binding, and a
 * DataEventListener receives every outgoing event.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.app.AppState;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.adapters.HeaderFooterAdapter;
import com.selnobex.seagatemedia.ui.components.AutoFitGridLayoutManager;
import com.selnobex.seagatemedia.ui.components.LayoutManagerFactory;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.uicommon.model.Collection2;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.FileItem;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.util.LayoutPositionUtils;
import com.selnobex.seagatemedia.util.ScrollPosition;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * T is the entry type held by the adapter; subclasses create and bind the row views through the
 * abstract hooks, and this class owns the RecyclerView, layout manager, paging state and
 * selection.
 */
public abstract class AbstractDataView<T extends FileEntry> extends LinearLayout {

    protected AppConfig appProperties;

    private DataAdapter dataAdapter;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Set just before each scroll started by code and cleared on the next scroll state change, so
     * canLoadMoreData does not request pages while the view jumps to a restored position.
     */
    protected boolean isProgrammaticScroll;

    /**
     * True while a backward page request is outstanding; set by the scroll listener and cleared or
     * kept by addData according to the prefetch flags in LoadInfo.
     */
    private boolean isWaitingForTopData;

    /**
     * True while a forward page request is outstanding; addData clears it when a Forward batch
     * arrives, and both load checks in onScrolled refuse to start either direction while it is
     * set.
     */
    private boolean isWaitingForBottomData;

    private DataEventListener<T> listener;

    /**
     * Enables backward paging; addData takes its value from whether the alpha bar was used for the
     * load, and changedSortType resets it to false.
     */
    private boolean supportsScrollUp;

    /**
     * Passed inverted to onAllItemsSelectedChanged after every data update; a tap that toggles a
     * single item sets it back to false.
     */
    private boolean selectAll;

    private boolean allowsSelectingItems = false;

    private List<T> displayableItems = new ArrayList<>();

    /**
     * Selected entries, guarded by synchronizing on the list itself; matching against loaded pages
     * uses equals(), so an entry stays selected across reloads while an equal instance is still
     * present.
     */
    private final List<T> selectedItems = new ArrayList<>();

    protected LayoutInflater inflater;

    /**
     * Set from LoadInfo only for Forward loads; once true, onScrolled stops asking for forward
     * pages.
     */
    private boolean isLastBottomBatch = false;

    private boolean isLastTopBatch = false;

    /**
     * Size of the latest batch, compared with totalItemsCount by the scroll listener to detect
     * that the visible range should be reported again even if the rows did not move.
     */
    private int loadedItemsCount;

    /**
     * Stays false until the first addData completes, so scroll events fired while the list is
     * still empty are ignored.
     */
    private boolean readyToScroll;

    /**
     * Highest child count seen by addData; a later drop in the child count by two or more delays
     * the backward position fix by one posted message.
     */
    private int lastChildCount;

    /**
     * Saved layout manager state from stateToRestore; while it is set, addData skips the
     * top-scroll and backward-position logic and restores this state instead.
     */
    private Parcelable restoreState;

    private int totalItemsCount;

    protected ViewMode dataDisplayType;

    /**
     * Position to return to after a layout switch; used once by restorePositionForViewSwitch and
     * then cleared.
     */
    private ScrollPosition itemPosition;

    protected ContentListType currentDataType;

    private boolean selectionWithoutActionModeEnabled;

    private boolean isMediaGroupPicker;

    private boolean isMediaItemsPickerActionMode;

    /**
     * Runs when the adapter reports a layout change: it creates a matching layout manager and
     * swaps it into the RecyclerView, then tells the listener.
     */
    private BaseListAdapter.LayoutChangedListener layoutChangedListener = new BaseListAdapter.LayoutChangedListener() {

        @Override
        public void onLayoutChanged(ViewMode newType) {

            // The new mode is derived by flipping the adapter's current mode, LIST becoming GRID
            // and any other mode becoming LIST, rather than taken from the argument.
            ViewMode newDisplayType = dataAdapter.getDisplayType() == ViewMode.LIST ? ViewMode.GRID : ViewMode.LIST;

            dataAdapter.setDisplayType(newDisplayType);
            layoutManager = LayoutManagerFactory.createLayoutManager(getContext(), newDisplayType,
                    currentDataType);

            // The adapter is detached before the layout manager changes and attached again
            // afterward, so the existing rows are dropped and recreated for the new display type.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(dataAdapter);

            if (listener != null) {
                listener.onLayoutManagerChanged();
            }
        }
    };

    /**
     * Constructs the data view.
     * @param context the context
     */
    public AbstractDataView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructs the data view.
     * @param context the context
     * @param attrs the view attributes
     */
    public AbstractDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * When the view is rendered in the layout editor, the inflater and the config lookup are
     * skipped, so appProperties stays null there.
     */
    private void init(Context context) {
        if (!isInEditMode()) {
            inflater = LayoutInflater.from(context);
            appProperties = ServiceLocator.get(AppConfig.class);
        }
    }

    /**
     * With no header or footer rows the general list is checked, and otherwise the media list;
     * with no adapter (before setup) the result is false.
     */
    public boolean hasDisplayableItems() {

        boolean hasHeaders = dataAdapter != null && dataAdapter.isHasHeaders();
        boolean hasFooters = dataAdapter != null && dataAdapter.isHasFooters();

        if (!hasHeaders && !hasFooters) {
            return dataAdapter != null && dataAdapter.getGeneralList() != null &&
                    dataAdapter.getGeneralList().size() > 0;
        } else {
            // The adapter is known to be non-null here, because either flag can only be true when
            // it exists.
            return dataAdapter.getMediaList() != null && dataAdapter.getMediaList().size() > 0;
        }
    }

    /**
     * Returns the adapter's live list rather than a copy, or a new empty list when there is none
     * or before setup.
     */
    public List<T> getDisplayableItems() {

        boolean hasHeaders = dataAdapter != null && dataAdapter.isHasHeaders();
        boolean hasFooters = dataAdapter != null && dataAdapter.isHasFooters();

        if (!hasHeaders && !hasFooters) {
            return dataAdapter != null && dataAdapter.getGeneralList() != null ?
                    dataAdapter.getGeneralList(): new ArrayList<T>();
        } else {
            return dataAdapter.getMediaList() != null ? dataAdapter.getMediaList() : new ArrayList<T>();
        }
    }

    /**
     * The selection-changed event is suppressed while drag reordering is on.
     */
    public void setAllowsSelectingItems(boolean allowsSelectingItems) {
        this.allowsSelectingItems = allowsSelectingItems;

        if (!isReorderingEnabled()) {
            if (listener != null) {
                listener.onItemSelectionChanged();
            }
        }
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Base views do not support reordering, so enableEditing and disableEditing do nothing unless
     * a subclass overrides this.
     */
    public boolean allowsReordering() {
        return false;
    }

    public boolean isReorderingEnabled() {
        return dataAdapter != null && dataAdapter.isLongPressDragEnabled();
    }

    /**
     * Creates a row view holder for the given view type when the layout manager does not fix a
     * column width.
     */
    protected abstract GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
                                                                    int viewType, ViewMode displayType);

    /**
     * Variant used under an auto-fit grid, where customWidth is the column width that the grid
     * manager computed.
     */
    protected abstract GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
                                                                    int viewType, ViewMode displayType,
                                                                    int customWidth);

    /**
     * Binds the adapter row at position into the holder; the adapter is passed so the subclass can
     * read items and the display type.
     */
    protected abstract void onBindSpecificViewHolder(DataAdapter dataAdapter, GenericViewHolder viewHolder,
                                                     int position);

    public boolean isSelectionWithoutActionModeEnabled() {
        return selectionWithoutActionModeEnabled;
    }

    public void setSelectionWithoutActionModeEnabled(boolean selectionWithoutActionModeEnabled) {
        this.selectionWithoutActionModeEnabled = selectionWithoutActionModeEnabled;
    }

    public boolean isMediaGroupPicker() {
        return isMediaGroupPicker;
    }

    public void setMediaGroupPicker(boolean mediaGroupPicker) {
        isMediaGroupPicker = mediaGroupPicker;
    }

    public void setMediaItemsPickerActionMode(boolean mediaItemsPickerActionMode) {
        this.isMediaItemsPickerActionMode = mediaItemsPickerActionMode;
    }

    public boolean isMediaItemsPickerActionMode() {
        return isMediaItemsPickerActionMode;
    }

    /**
     * Backward paging stays off until the next addData sets it again from its LoadInfo.
     */
    public void changedSortType() {
        this.supportsScrollUp = false;
    }

    /**
     * Synchronized so two pages cannot interleave their list replacement and scroll adjustment. It
     * must be called after setup, because it uses the layout manager and the adapter directly.
     */
    public synchronized void addData(List<T> rowsInfo, int totalItemsCount, LoadInfo loadInfo) {

        // The checked flags on the incoming entries are rebuilt from the current selection before
        // they reach the adapter.
        rowsInfo = updatedSelectedItemsFromHistory(rowsInfo);

        this.supportsScrollUp = loadInfo.isAlphaBarUsed();

        switch (loadInfo.getDirection()) {
            case Forward:
                isLastBottomBatch = loadInfo.isLastBottomBatch();
                break;
            case Backward:
                isLastTopBatch = loadInfo.isLastTopBatch();
                break;
        }

        AppLogger.getInstance().logMessage(Level.INFO, "Data received LoadInfo AbstractDataView");

        this.loadedItemsCount = rowsInfo.size();
        this.totalItemsCount = totalItemsCount;

        // Read before the list is replaced, so later steps can compare the old first visible row
        // with the new sizes; the cast holds for GridLayoutManager too, since it extends
        // LinearLayoutManager.
        int scrollToPositionItem = ((LinearLayoutManager)
                layoutManager).findFirstCompletelyVisibleItemPosition();
        final int childCount = layoutManager.getChildCount();
        final int sizeBefore = this.displayableItems.size();
        final int size = rowsInfo.size();

        int headersCountBefore = 0;
        int footersCountBefore = 0;

        // For backward loads, header and footer counts are captured before the update so that only
        // rows added by this page count toward the position shift.
        if (loadInfo.getDirection() == Direction.Backward) {
            headersCountBefore = dataAdapter.getHeadersItemCount();
            footersCountBefore = dataAdapter.getFootersItemCount();
        }

        // lastChildCount only ever grows here; it remembers the largest number of attached rows
        // seen.
        if (this.lastChildCount < childCount) {
            this.lastChildCount = childCount;
        }

        this.updateData(rowsInfo);

        int countOfNewHeaders = 0;
        int countOfNewFooters = 0;

        // Forward loads use the absolute header and footer counts, because no position shift above
        // the visible rows is expected.
        if (loadInfo.getDirection() == Direction.Backward) {
            countOfNewHeaders = dataAdapter.getHeadersItemCount() - headersCountBefore;
            countOfNewFooters = dataAdapter.getFootersItemCount() - footersCountBefore;
        } else {
            countOfNewHeaders = dataAdapter.getHeadersItemCount();
            countOfNewFooters = dataAdapter.getFootersItemCount();
        }

        // Both positioning steps are no-ops while an orientation state is pending; that state is
        // applied by the last call in this method.
        checkForScrollToTop(sizeBefore, size, scrollToPositionItem, loadInfo);
        restorePositionForBackwardsLoading(sizeBefore, size, scrollToPositionItem, countOfNewHeaders, countOfNewFooters, loadInfo);

        switch (loadInfo.getDirection()) {
            case Forward:
                isWaitingForBottomData = false;
                break;
            case Backward:
                // Backward waiting is kept on only when this is the first batch of a letter and a
                // previous page should still be prefetched, so the scroll listener does not
                // request it a second time.
                if (supportsScrollUp && loadInfo.isFirstBatchOfALetter() && loadInfo.isShouldPrefetchPreviousPage()) {
                    isWaitingForTopData = loadInfo.isShouldPrefetchPreviousPage();
                } else {
                    isWaitingForTopData = false;
                }
                break;
        }

        // From here on the scroll listener reacts to scroll events.
        readyToScroll = true;

        // Only one of these two can act: the view-switch restore needs restoreState to be null,
        // and the orientation restore needs it to be set.
        restorePositionForViewSwitch();
        restorePositionForOrientation();
    }

    /**
     * The list instance given to the adapter is reused, so the adapter always sees the same list
     * object, refilled in place.
     */
    public void updateData(List<T> rowsInfo) {

        this.displayableItems.clear();
        this.displayableItems.addAll(rowsInfo);
        this.dataAdapter.setGeneralList(this.displayableItems);
        this.dataAdapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onItemSelectionChanged();
            // The listener is told the inverse of selectAll; while select-all is off, it receives
            // true.
            listener.onAllItemsSelectedChanged(!this.selectAll);
        }

        if (listener != null) {
            listener.onReadyToRemoveProgressView();
        }
    }

    /**
     * Decides whether the list jumps back to position 0 after a page arrives; nothing happens
     * while an orientation state is pending.
     */
    private void checkForScrollToTop(int sizeBefore, int size, int scrollToPositionItem, LoadInfo loadInfo) {

        if (restoreState == null) {
            boolean scrollToTop = true;
            if (supportsScrollUp && loadInfo.isFirstBatchOfALetter() && loadInfo.isShouldPrefetchPreviousPage()) {

                switch (loadInfo.getDirection()) {
                    case Forward:
                        isWaitingForTopData = false;
                        break;
                    case Backward:
                        isWaitingForTopData = loadInfo.isShouldPrefetchPreviousPage();
                        break;
                }

            } else {
                // Example: a Forward load after a letter tap with no prefetch and the scroll-up
                // flag set returns to the top.
                scrollToTop = loadInfo.getDirection() == Direction.Forward && !loadInfo.isShouldPrefetchPreviousPage() && loadInfo.isShouldScrollUpForTopTappedLetter();
                // Also returns to the top when the list shrank below the old first visible row,
                // e.g. sizeBefore 100, size 40 and first visible 60, where 60 >= 40 means that row
                // no longer exists.
                scrollToTop = scrollToTop || (size < sizeBefore && scrollToPositionItem >= size);
            }
            if (scrollToTop) {
                scrollOnTop();
            }
        }
    }

    /**
     * After a backward page is inserted above the visible rows, scrolls forward by the number of
     * inserted rows so the user stays near the rows that were on screen.
     */
    private void restorePositionForBackwardsLoading(int sizeBefore, final int size, int scrollToPositionItem, int countOfNewHeaders, int countOfNewFooters, LoadInfo loadInfo) {

        if (restoreState == null) {

            if (sizeBefore >= 0 && loadInfo.getDirection() == Direction.Backward) {
                this.recyclerView.requestFocusFromTouch();
                int firstVisibleItemPosition = ((LinearLayoutManager)
                        layoutManager).findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = ((LinearLayoutManager)
                        layoutManager).findLastCompletelyVisibleItemPosition();

                // The number of fully visible rows minus one, added so that scrollToPosition
                // brings the earlier first row into view.
                int itemsPerView = lastVisibleItemPosition - firstVisibleItemPosition;
                // Example: first visible 0, 50 rows before and 100 after, 2 new headers, 0 new
                // footers and rows 0 to 9 visible give 0 + 50 + 2 + 0 + 9 = 61.
                final int positionPlusCorrectionAndKeepToVisibility =
                        scrollToPositionItem + (size - sizeBefore) +
                                countOfNewHeaders + countOfNewFooters + itemsPerView;
                // If the attached child count has dropped two or more below its high-water mark,
                // the scroll is posted to run after the pending layout instead of being applied at
                // once.
                if (this.layoutManager.getChildCount() + 1 < this.lastChildCount) {
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setProgrammaticScroll(true);
                            layoutManager.scrollToPosition(positionPlusCorrectionAndKeepToVisibility);
                        }
                    }, 1);
                } else {
                    setProgrammaticScroll(true);
                    this.layoutManager.scrollToPosition(positionPlusCorrectionAndKeepToVisibility);
                }

                AppLogger.getInstance().logMessage(Level.INFO, "Previous page of data was " +
                        "appended, scroll position set to: " + positionPlusCorrectionAndKeepToVisibility);
            }
        }
    }

    /**
     * Applies a position saved before a layout switch once, then clears it and marks the app as no
     * longer scrolling.
     */
    private void restorePositionForViewSwitch() {
        if (restoreState == null && itemPosition != null) {
            LayoutPositionUtils.restoreScrollPosition(this.layoutManager, this.itemPosition);
            this.itemPosition = null;
            AppState appState = ServiceLocator.get(AppState.class);
            appState.setScrolling(false);
        }
    }

    /**
     * Applies the saved layout manager state after the current message, once the new data is laid
     * out.
     */
    public void restorePositionForOrientation() {
        if (restoreState != null) {
            // The field is cleared before posting so later addData calls go back to normal
            // positioning even before the posted restore runs.
            final Parcelable backupState = restoreState;
            restoreState = null;
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRecyclerViewLayoutManager().onRestoreInstanceState(backupState);
                }
            }, 1);
        }
    }

    private void setProgrammaticScroll(boolean isProgrammaticScroll) {
        this.isProgrammaticScroll = isProgrammaticScroll;
    }

    public void stateToRestore(Parcelable restoreState) {
        this.restoreState = restoreState;
    }

    public RecyclerView.LayoutManager getRecyclerViewLayoutManager() {
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void enableEditing() {
        if (allowsReordering()) {
            dataAdapter.setLongPressDragEnabled(true);
        }
    }

    public void disableEditing() {
        if (allowsReordering()) {
            dataAdapter.setLongPressDragEnabled(false);
        }
    }

    public int getCheckedItemCount() {
        return this.selectedItems.size();
    }

    public boolean isWaitingForTopData() {
        return isWaitingForTopData;
    }

    /**
     * Selects or deselects every adapter row while honouring the same exclusions as selection by
     * tap: sticky, archived and local directory entries stay unselected, and a cloud folder is
     * selected only when its provider is not signed in.
     */
    public void setGeneralSelection(boolean selection) {
        this.selectAll = selection;

        selectedItems.clear();

        for (int k = 0; k < dataAdapter.getItemCount(); k++) {
            FileEntry fileEntry = dataAdapter.getItem(k);

            // setSelection ignores sticky and archived entries, so this call only unchecks and
            // removes local directories.
            if (fileEntry.isSticky() || fileEntry.isArchived() ||
                    fileEntry.isLocalPath() && fileEntry.isDirectory()) {
                setSelection((T)fileEntry, false);
            } else {
                // A folder from one of the two recognised cloud providers is skipped while the
                // user is signed in to that provider, so such folders are never selected here.
                if (dataAdapter.getItem(k) instanceof Folder) {
                    Folder folder = (Folder) dataAdapter.getItem(k);
                    if (!isCloudFolder(folder)) {
                        setSelection((T)fileEntry, selection);
                    } else {
                        if (!isSignedInToCloud((Folder) dataAdapter.getItem(k))) {
                            setSelection((T)fileEntry, selection);
                        }
                    }
                } else {
                    setSelection((T)fileEntry, selection);
                }
            }
        }

        // When deselecting, uncheck and drop any items still left in the selection.
        synchronized (selectedItems) {
            if (!selection && selectedItems.size() > 0) {
                for (T fileEntry : selectedItems) {
                    fileEntry.setChecked(false);
                }
                selectedItems.clear();
            }
        }

        notifyDatasetChanged();
    }

    private void toggleSelection(T fileEntry) {
        setSelection(fileEntry, !fileEntry.isChecked());
    }

    /**
     * Sticky and archived entries are left untouched. Adding does not check for duplicates, so
     * calling it twice with true stores the entry twice.
     */
    public void setSelection(T fileEntry, boolean isChecked) {

        if (!fileEntry.isSticky() && !fileEntry.isArchived()) {
            synchronized (selectedItems) {
                if (!isChecked) {
                    selectedItems.remove(fileEntry);
                } else {
                    selectedItems.add(fileEntry);
                }
            }
            fileEntry.setChecked(isChecked);
        }
    }

    /**
     * Restores checked state onto a freshly loaded page: selected entries that are no longer
     * present are dropped, and each loaded entry takes the checked flag of its equal selected
     * entry, or false.
     */
    private List<T> updatedSelectedItemsFromHistory(List<T> loadfileEntries) {

        synchronized (selectedItems) {
            removeMissingLoadItemsFromSelectionList(loadfileEntries);
            if (selectedItems.isEmpty()) {
                return loadfileEntries;
            }
            // The copy is made once so that indexOf searches a stable snapshot while the loaded
            // entries are updated.
            List<FileEntry> selectedItemsCopy = new ArrayList<>(selectedItems);
            for (T loadItem : loadfileEntries) {
                if (loadItem.isSticky() || loadItem.isArchived() ||
                        loadItem.isLocalPath() && loadItem.isDirectory()) {
                    continue;
                }
                // Matching uses equals(); e.g. if a selected entry equals the third loaded entry,
                // that loaded instance becomes checked even though it is a different object.
                int itemIdx = selectedItemsCopy.indexOf((loadItem));
                if (itemIdx != -1) {
                    loadItem.setChecked(selectedItemsCopy.get(itemIdx).isChecked());
                } else {
                    loadItem.setChecked(false);
                }
            }
        }
        return loadfileEntries;
    }

    /**
     * Any selected entry with no equal entry in the new page is removed, so a selection never
     * outlives a page reload that no longer contains it.
     */
    private void removeMissingLoadItemsFromSelectionList(List<T> loadfileEntries) {
        //clear any from selection if not in the loadfileEntries anymore
        selectedItems.retainAll(loadfileEntries);
    }

    /**
     * A copy is returned, so callers can change it without affecting the selection.
     */
    public ArrayList<T> getSelectedItems() {

        return new ArrayList(this.selectedItems);
    }

    /**
     * Adapter positions of checked rows, as used for saving selection state;
     * setSelectedItemsWithIndexes takes the same positions.
     */
    public ArrayList<Integer> getSelectedItemsIndex() {

        ArrayList<Integer> selectedItems = new ArrayList<>();

        for (int k = 0; k < dataAdapter.getItemCount(); k++) {

            FileEntry fileEntry = dataAdapter.getItem(k);

            if (!fileEntry.isSticky() && !fileEntry.isArchived() && fileEntry.isChecked()) {
                selectedItems.add(k);
            }
        }
        return selectedItems;
    }

    /**
     * Adds to the current selection without clearing it first and without refreshing the adapter.
     */
    public void setSelectedItems(ArrayList<T> items) {

        synchronized (selectedItems) {
            for (T item : items) {
                if (!item.isSticky() && !item.isArchived()) {
                    selectedItems.add(item);
                    item.setChecked(true);
                }
            }
        }
    }

    /**
     * Positions for which the adapter returns no item are skipped; the adapter is refreshed once
     * after all marks are set.
     */
    public void setSelectedItemsWithIndexes(ArrayList<Integer> idxSelected) {

        synchronized (dataAdapter) {
            for (int selectedIdx: idxSelected) {
                FileEntry fetchedItem = dataAdapter.getItem(selectedIdx);
                if (fetchedItem != null) {
                    fetchedItem.setChecked(true);
                    selectedItems.add((T) fetchedItem);
                }
            }
            dataAdapter.notifyDataSetChanged();
        }
    }

    public List<T> getMediaItems() {
        return dataAdapter.getMediaList();
    }

    /**
     * Keeps the displayed entries whose runtime class is the given type or a subtype of it.
     */
    public List<FileEntry> getAllItemsOfType(Class<? extends ContentSection> type) {

        List<FileEntry> allItems = new ArrayList<>();
        List<? extends FileEntry> currentList = getDisplayableItems();

        for (FileEntry fileEntry : currentList) {
            if (type.isAssignableFrom(fileEntry.getClass())) {
                allItems.add(fileEntry);
            }
        }
        return allItems;
    }

    /**
     * Splits the selection: checked non-folder entries are appended to the caller's list, checked
     * folders are deselected, and their number is returned. Example: 3 files and 2 folders
     * selected add 3 to the list, return 2 and leave only the files selected.
     */
    public int getSelectedItemsWithoutFolders(List<? super T> selectedItems) {

        List<FileEntry> selectedItemsCopy = new ArrayList<>(this.selectedItems);
        int totalSelectedFolders = 0;

        for (FileEntry fileEntry : selectedItemsCopy) {

            if (!fileEntry.isSticky() && !fileEntry.isArchived() && fileEntry.isChecked()) {
                if (fileEntry.isDirectory()) {
                    setSelection((T)fileEntry, false);
                    totalSelectedFolders++;
                } else {
                    selectedItems.add((T)fileEntry);
                }
            }
        }
        return totalSelectedFolders;
    }

    /**
     * Partitions the checked selection by class annotation: entries whose class carries the
     * annotation go into the caller's list, and the rest are returned.
     */
    public List<FileEntry> getSelectedItemsOfType(Class<? extends Annotation> type, List<FileEntry> selectedItems) {

        List<FileEntry> selectedItemsOfType = new ArrayList<>();
        synchronized (this.selectedItems) {
            for (T fileEntry : this.selectedItems) {

                if (!fileEntry.isSticky() && !fileEntry.isArchived() && fileEntry.isChecked()) {

                    if (fileEntry.getClass().isAnnotationPresent(type)) {
                        selectedItems.add(fileEntry);
                    } else {
                        selectedItemsOfType.add(fileEntry);
                    }
                }
            }
        }
        return selectedItemsOfType;
    }

    public void notifyDatasetChanged() {
        this.dataAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the view from scratch and may be called again, e.g. for a new display mode; the
     * displayable list is kept, so existing data is shown in the new adapter.
     */
    public void setup(ViewMode dataDisplayType, boolean isFirstLoad, ContentListType currentDataType) {

        this.dataDisplayType = dataDisplayType;
        this.currentDataType = currentDataType;

        // Removes the previous RecyclerView so that repeated setups do not stack views.
        this.removeAllViews();

        this.dataAdapter = new DataAdapter();
        this.dataAdapter.setGeneralList(this.displayableItems);
        this.dataAdapter.setDisplayType(dataDisplayType);
        this.dataAdapter.setLayoutChanged(layoutChangedListener);
        this.dataAdapter.setSwipeEnable(false);
        this.dataAdapter.setDeleteOnlySwipeEnable(false);
        this.dataAdapter.setLongPressDragEnabled(false);

        this.layoutManager = LayoutManagerFactory.createLayoutManager(getContext(), dataDisplayType, currentDataType);

        this.recyclerView = new RecyclerView(getContext());

        this.recyclerView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Thresholds are read from config once here; changing them later has no effect until the
        // next setup.
        this.recyclerView.addOnScrollListener(
                new EndlessScrollListener(getVisibleThresholdUp(), getVisibleThresholdDown()));
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.dataAdapter);

        // The touch helper is attached after the adapter is set, and drag stays off until
        // enableEditing turns it on.
        this.dataAdapter.getItemTouchHelper().attachToRecyclerView(this.recyclerView);

        // Data loading is requested before the RecyclerView is added to this layout; the second
        // argument marks it as not a rotation event.
        if (listener != null) {
            listener.onReadyToLoadData(isFirstLoad, false);
        }
        this.addView(recyclerView);
    }

    /**
     * Number of rows from the top within which a backward page is requested, taken from the
     * config's poll interval value.
     */
    public int getVisibleThresholdUp() {
        return appProperties.getPollInterval();
    }

    /**
     * Forward look-ahead used in the downward load check, taken from the config's refresh interval
     * value.
     */
    public int getVisibleThresholdDown() {
        return appProperties.getRefreshInterval();
    }

    /**
     * Marked as programmatic so the resulting scroll events do not trigger page loads; does
     * nothing before setup or when the adapter is empty.
     */
    public void scrollOnTop() {
        if (layoutManager != null && !dataAdapter.isEmpty()) {
            setProgrammaticScroll(true);
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * The provider name is compared without regard to case against the two known cloud providers;
     * getProvider must not return null here.
     */
    private boolean isCloudFolder(Folder entry) {

        String provider = entry.getProvider().toUpperCase();

        return provider.equals("DROPBOX") || provider.equals("GOOGLE DRIVE");
    }

    /**
     * Looks up the stored sign-in flag for the folder's provider in the preferences; unknown
     * providers count as not signed in.
     */
    private boolean isSignedInToCloud(Folder entry) {

        String provider = entry.getProvider().toUpperCase();

        if (provider.equals("DROPBOX")) {
            return (ServiceLocator.get(AppPreferences.class)).isDropboxStatus();
        } else if (provider.equals("GOOGLE DRIVE")) {
            return (ServiceLocator.get(AppPreferences.class)).isDriveStatus();
        }
        return false;
    }

    /**
     * Finds the selection UI for a row: the row view itself, or its first child if only that
     * implements Selectable; otherwise null, and the tap then changes nothing.
     */
    private Selectable getSelectableItem(View view) {

        Selectable selectable = null;

        if (view instanceof Selectable) {
            selectable = (Selectable) view;

        } else if (view instanceof ViewGroup) {

            ViewGroup vgroup = (ViewGroup)view;

            if (vgroup.getChildCount() > 0) {

                view = vgroup.getChildAt(0);

                if (view instanceof Selectable) {
                    selectable = (Selectable) view;
                }
            }
        }
        return selectable;
    }

    /**
     * Only valid when the current layout manager is a GridLayoutManager, because of the cast.
     */
    protected void setSpanSizeLookup() {

        GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Header rows span the full row and every other row one column; e.g. with 3 spans
                // a header takes 3 and each item 1.
                return dataAdapter.getItemViewType(position) == BaseListAdapter.ItemType.HEADER.ordinal() ?
                        ((GridLayoutManager)layoutManager).getSpanCount() : 1;
            }
        });
    }


    /**
     * A null direction (no scroll direction recorded yet) blocks loading, which also keeps the
     * switch in onScrolled from seeing null.
     */
    private boolean canLoadMoreData(Direction direction) {
        boolean isLastBatch = (direction != null && direction == Direction.Backward) ? isLastTopBatch :
                isLastBottomBatch;
        return !isProgrammaticScroll && !isLastBatch && direction != null;
    }

    public void setListener(DataEventListener<T> listener) {
        this.listener = listener;
    }

    public void setItemPosition(ScrollPosition itemPosition) {
        this.itemPosition = itemPosition;
    }

    /**
     * Tracks how many header rows lie above and inside the visible range, writing offsetHeaders
     * and numberOfHeaders, which onScrolled subtracts from the reported item numbers.
     * indexOfHeader is the header being watched to leave the screen.
     */
    private class HeaderCounter {

        private int indexOfHeader = -1;
        private boolean nextHeader = true;

        public void countHeaders(int firstVisibleInList, int previousFirstVisibleInList,
                                 int lastVisibleInView, List<Integer> headerPositions) {

            if (headerPositions == null || headerPositions.isEmpty()) {
                return;
            }

            // Scrolling up is detected by the first visible row moving to a smaller position than
            // in the previous call.
            boolean scrollingUp = previousFirstVisibleInList > firstVisibleInList;
            boolean firstTimeHeaderCounter = true;

            if (!scrollingUp) {
                // When the watched header has moved above the first visible row, it counts as
                // passed; e.g. a header at 0 with headers [0, 5] and first visible 3 gives
                // offsetHeaders 1.
                if (indexOfHeader >= 0 && indexOfHeader < firstVisibleInList) {
                    nextHeader = true;
                    // Update the header count when this header goes out of sight.
                    offsetHeaders = headerPositions.indexOf(indexOfHeader) + 1;
                    indexOfHeader = -1;
                }
            }

            for (int i =  firstVisibleInList; i <= lastVisibleInView; ++i) {
                if (headerPositions.contains(i)) {
                    // On the way up, the first header found in view sets the offset to the number
                    // of headers before it and becomes the watched one.
                    if (scrollingUp && firstTimeHeaderCounter) {
                        // Get the number of headers that are gone.
                        offsetHeaders = headerPositions.indexOf(i);
                        indexOfHeader = i;
                        nextHeader = false;
                        firstTimeHeaderCounter = false;
                    }
                    if (!scrollingUp && nextHeader) {
                        indexOfHeader = i;
                        nextHeader = false;
                    }

                    // Calculate the total number of headers that are passed in the list.
                    numberOfHeaders = headerPositions.indexOf(i) + 1;
                }
            }
        }
    }

    /**
     * Long press starts selection only when selection mode is off, the listener accepts the entry
     * and reordering is off; the event is consumed in all cases.
     */
    protected class ItemLongClickedListener implements OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {

            // The row position comes from the layout manager, and the adapter item at that
            // position is treated as T.
            int position = layoutManager.getPosition(view);
            FileEntry fileEntry = dataAdapter.getItem(position);

            boolean canHandle = !allowsSelectingItems && listener != null &&
                    listener.canHandleLongItemClick((T)fileEntry) && listener.canSelectTheItem((T)fileEntry)
                    && !isReorderingEnabled();

            if (canHandle) {

                Selectable item = getSelectableItem(view);

                // Folders of a signed-in cloud provider get no selection, matching the exclusion
                // in setGeneralSelection.
                if (fileEntry instanceof Folder) {
                    Folder folder = (Folder) fileEntry;
                    if (isCloudFolder(folder) && isSignedInToCloud(folder)) {
                        item = null;
                    }
                }

                if (item != null) {
                    item.selectItem();
                    toggleSelection((T)fileEntry);
                    listener.onItemSelectionChanged();
                    listener.onItemLongClicked((T)fileEntry);
                }
            }
            return true;
        }
    }

    /**
     * Routes a tap by mode: in selection mode it toggles the entry, except in the picker case
     * below, and otherwise it opens it through the listener.
     */
    protected class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            int position = layoutManager.getPosition(view);
            FileEntry fileEntry = dataAdapter.getItem(position);

            if(allowsSelectingItems) {

                // In picker mode without action mode, media files and collections are handed to
                // the listener as clicks instead of being toggled.
                if (isSelectionWithoutActionModeEnabled() && (isMediaGroupPicker() || isMediaItemsPickerActionMode())
                        && (fileEntry instanceof FileItem || fileEntry instanceof Collection2)) {
                    if (listener != null && listener.canHandleItemClick((T)fileEntry)) {
                        listener.onItemClicked((T)fileEntry);
                    }
                    return;
                }

                if (listener != null && listener.canSelectTheItem((T)fileEntry) && !isReorderingEnabled()) {

                    Selectable item = getSelectableItem(view);

                    if (fileEntry instanceof Folder) {
                        Folder folder = (Folder) fileEntry;
                        if (isCloudFolder(folder) && isSignedInToCloud(folder)) {
                            item = null;
                        }
                    }

                    if (item != null) {
                        toggleSelection((T)fileEntry);
                        item.selectItem();
                        listener.onItemSelectionChanged();

                        // A single toggle ends any select-all state, and the listener is told
                        // true, matching the inverse value sent by updateData.
                        if (listener != null) {
                            setSelectAll(false);
                            listener.onAllItemsSelectedChanged(true);
                        }
                    }
                }
            } else {
                // Normal clicks are ignored while drag reordering is on.
                if (listener != null && listener.canHandleItemClick((T)fileEntry) && !isReorderingEnabled()) {
                    listener.onItemClicked((T)fileEntry);
                }
            }
        }
    }

    /**
     * Header action buttons carry their entry in the view tag; clicks are forwarded only outside
     * selection mode.
     */
    public class OnHeaderActionClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            if (listener != null && view != null && view.getTag() instanceof FileEntry && !allowsSelectingItems) {
                listener.onHeaderActionClicked((T)view.getTag());
            }
        }
    }

    protected OnHeaderActionClickListener headerActionClickListener = new OnHeaderActionClickListener();

    protected ItemClickListener onItemClickListener  = new ItemClickListener();

    protected ItemLongClickedListener onItemLongClickedListener = new ItemLongClickedListener();

    private HeaderCounter headerCounter = new HeaderCounter();

    /**
     * Headers already scrolled past, subtracted from the first reported item number.
     */
    private int offsetHeaders = 0;

    /**
     * Headers up to the last visible one, subtracted from the last reported item number.
     */
    private int numberOfHeaders = 0;

    /**
     * Reports the visible range to the listener and asks for more data when the first or last
     * visible row nears the edge of the loaded rows, in the direction of the last row change.
     */
    private class EndlessScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Defaults of 5 apply only to the no-argument constructor; setup passes the config values.
         */
        private int visibleThresholdUp = 5;

        private int visibleThresholdDown = 5;

        /**
         * The previous* fields remember the last reported state, so the listener hears of a range
         * only when it changes.
         */
        private int previousFirstVisibleItem = 0;

        private int previousFromItemNumber = 0;

        private int previousToItemNumber = 0;

        private int previousLoadedItemsCount = 0;

        private int previousTotalItemsCount = 0;

        private int dy;

        private Direction direction;

        private boolean fullScreenMode;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThresholdUp, int visibleThresholdDown) {
            this.visibleThresholdUp = visibleThresholdUp;
            this.visibleThresholdDown = visibleThresholdDown;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            this.dy = dy;

            // Scroll events before the first page has arrived are ignored.
            if (!readyToScroll) {
                return;
            }

            // Loading more data is skipped for programmatic scrolls (see canLoadMoreData).
            boolean scrolledDownwards = (dy > 0) ? true : false;
            boolean scrolledUpwards = (dy < 0 && supportsScrollUp) ? true : false;

            int firstVisibleItemOnList = ((LinearLayoutManager)
                    layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItemOnList = ((LinearLayoutManager)
                    layoutManager).findLastVisibleItemPosition();

            headerCounter.countHeaders(firstVisibleItemOnList, previousFirstVisibleItem,
                    lastVisibleItemOnList, dataAdapter.getHeaderPostions());

            // Backward loading needs no request in flight at either end, more top data and
            // backward paging enabled, and the first visible row within visibleThresholdUp of the
            // top.
            boolean canLoadMoreBackwards = (!isWaitingForBottomData && !isLastTopBatch &&
                    !isWaitingForTopData && supportsScrollUp && firstVisibleItemOnList <=
                    visibleThresholdUp);

            // With 100 rows, a threshold of 5 and rows 86 to 96 visible: 100 - 10 = 90 <= 86 + 5 =
            // 91, so a forward page may load; with rows 80 to 90, 90 <= 85 fails.
            boolean canLoadMoreDawnwards = !isWaitingForTopData && !isLastBottomBatch &&
                    !isWaitingForBottomData &&
                    (layoutManager.getItemCount() - (lastVisibleItemOnList -
                    firstVisibleItemOnList)) <= (firstVisibleItemOnList + visibleThresholdDown);

            if (listener != null) {

                // Numbers sent to the listener are one-based and exclude headers; e.g. rows 0 to 9
                // with 2 headers in view give 1 to 8.
                int fromItemNumber = firstVisibleItemOnList + 1;

                // Reports again whenever the range, the loaded count or the total count changes,
                // so a new page updates the display even when nothing moved.
                if (fromItemNumber != previousFromItemNumber ||
                        lastVisibleItemOnList != previousToItemNumber ||
                        loadedItemsCount != previousLoadedItemsCount ||
                        totalItemsCount != previousTotalItemsCount) {

                    int itemCount = layoutManager.getItemCount();
                    // The direction is updated only when the first visible row changes; a change
                    // with dy of zero, or upward while backward paging is off, counts as Forward.
                    boolean switchDirection = firstVisibleItemOnList != previousFirstVisibleItem;

                    if (switchDirection) {
                        if (scrolledDownwards) {
                            this.direction = Direction.Forward;
                        } else if (scrolledUpwards) {
                            this.direction = Direction.Backward;
                        } else {
                            this.direction = Direction.Forward;
                        }
                    }

                    // Nothing is reported for an empty list.
                    if (itemCount > 0) {
                        listener.onVisibleRangeChanged(fromItemNumber - offsetHeaders,
                                lastVisibleItemOnList - numberOfHeaders + 1, totalItemsCount);
                        listener.showAlphaBarBackground();
                    }

                    previousFirstVisibleItem = firstVisibleItemOnList;
                    previousFromItemNumber = fromItemNumber;
                    previousToItemNumber = lastVisibleItemOnList;
                    previousLoadedItemsCount = loadedItemsCount;
                    previousTotalItemsCount = totalItemsCount;
                }
            }

            // Loading uses the remembered direction, so a scroll event that does not change the
            // first visible row can still request a page in that direction.
            if (!canLoadMoreData(direction)) {
                return;
            }

            switch (direction) {
                case Forward:
                    if (canLoadMoreDawnwards && listener != null) {
                        isWaitingForBottomData = true;
                        listener.onMoreDataNeeded(Direction.Forward);
                    }
                    break;
                case Backward:
                    if (canLoadMoreBackwards && listener != null) {
                        isWaitingForTopData = true;
                        listener.onMoreDataNeeded(Direction.Backward);
                    }
                    break;
            }
        }

        /**
         * Any state change ends a programmatic scroll, which lets user scrolling load pages again.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            setProgrammaticScroll(false);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    ServiceLocator.get(AppState.class).setScrolling(false);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    ServiceLocator.get(AppState.class).setScrolling(true);
                    break;
                // States other than the three listed fall back to the sign of the last dy: nonzero
                // counts as scrolling.
                default:
                    if(dy != 0){
                        ServiceLocator.get(AppState.class).setScrolling(true);
                    } else {
                        ServiceLocator.get(AppState.class).setScrolling(false);
                    }
                    break;
            }
        }
    }

    /**
     * Receives all events from the view: loading requests, clicks, selection changes, the visible
     * range and layout switches.
     */
    public interface DataEventListener<T extends FileEntry> {

        void onReadyToLoadData(boolean forceLoad, boolean isRotationEvent);

        void onReadyToRemoveProgressView();

        boolean canHandleItemClick(T fileEntry);

        boolean canHandleLongItemClick(T fileEntry);

        void onItemClicked(T fileEntry);

        void onItemLongClicked(T fileEntry);

        void onMoreDataNeeded(Direction direction);

        boolean canSelectTheItem(T fileEntry);

        void onVisibleRangeChanged(int indexFirstItem, int indexLastItem, int numberOfItems);

        void onAllItemsSelectedChanged(boolean isSelecteAll);

        void onHeaderActionClicked(T fileEntry);

        void onItemSelectionChanged();

        void showAlphaBarBackground();

        void onLayoutManagerChanged();
    }

    /**
     * Delegates row creation and binding to the abstract hooks of the enclosing view.
     */
    public class DataAdapter extends HeaderFooterAdapter<T> {

        @Override
        protected GenericViewHolder onCreateAppropriateViewHolder(ViewGroup parent,
                                                                  int viewType, ViewMode displayType) {

            // Under an auto-fit grid, the computed column width is stored on the adapter and
            // passed to the holder factory so each cell matches its column.
            if (layoutManager instanceof AutoFitGridLayoutManager) {

                int columnWidth = ((AutoFitGridLayoutManager)layoutManager).getColumnWidth();

                dataAdapter.setCustomWidth(columnWidth);
                return onCreateSpecificViewHolder(parent, viewType, displayType, dataAdapter.getCustomWidth());
            }
            return onCreateSpecificViewHolder(parent, viewType, displayType);
        }

        @Override
        protected void onBindAppropriateViewHolder(GenericViewHolder baseViewHolder,
                                                   int position) {

            onBindSpecificViewHolder(dataAdapter, baseViewHolder, position);
        }
    }
}
