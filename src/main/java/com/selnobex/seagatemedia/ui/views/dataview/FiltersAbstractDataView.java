/*
 * A LinearLayout that hosts a RecyclerView showing NamedItem subclasses as a list or grid, either
 * forwarding clicks or toggling multi-selection, and asking for more pages as the user nears
 * either end. setupCategoryDetails builds the adapter, layout manager, RecyclerView and scroll
 * listener, then tells the listener it is ready to load; the caller then passes each page to
 * addData. addData merges earlier selection state into the new items, replaces the adapter's list
 * and then moves or restores the scroll position. EndlessScrollListener reads the flags that
 * addData sets (readyToScroll, the waiting and last-batch flags, isProgrammaticScroll) to decide
 * when to call onMoreDataNeeded. setupCategoryDetails must run before addData, updateData or
 * notifyDatasetChanged, because the adapter and layout manager stay null until then.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.adapters.HeaderFooterRecyclerAdapter;
import com.selnobex.seagatemedia.ui.components.LayoutManagerFactory;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.util.LayoutPositionUtils;
import com.selnobex.seagatemedia.util.MediaItem;
import com.selnobex.seagatemedia.util.NamedItem;
import com.selnobex.seagatemedia.util.ScrollPosition;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Subclasses supply only view holder creation and binding; data flow, selection and paging are
 * handled here.
 */
public abstract class FiltersAbstractDataView<T extends NamedItem>
        extends LinearLayout {

    // ---------------------------------------------------------------------
    public interface FilterDataEventListener<T extends NamedItem> {

        /**
         * Called only when selection mode is off and canHandleItemClick returned true for the same
         * item.
         */
        void onItemClicked(T item);

        boolean canHandleItemClick(T item);

        /**
         * Consulted only in selection mode; returning false leaves the item's selection unchanged.
         */
        boolean canSelectTheItem(T item);

        /**
         * Fired after a click toggles an item, after setAllowsSelectingItems and after every
         * updateData.
         */
        void onItemSelectionChanged();

        /**
         * Called by the scroll listener, which sets the matching waiting flag first; the flag
         * stays set until addData is called for that direction, so each direction has at most one
         * request pending.
         */
        void onMoreDataNeeded(Direction direction);

        /**
         * Receives zero-based first and last visible adapter positions plus the server total from
         * addData, not the adapter's own item count.
         */
        void onVisibleRangeChanged(int fromItemNumber, int toItemNumber, int totalItemsCount);

        /**
         * Called at the end of every updateData, so after each page from addData.
         */
        void onReadyToRemoveProgressView();

        /**
         * Called near the end of setupCategoryDetails, before the RecyclerView is added to this
         * layout; a listener set after setup never receives it.
         */
        void onReadyToLoadData();

        void invalidateOptionsMenu();
    }

    // ---------------------------------------------------------------------
    protected class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The layout manager maps the clicked child view back to its adapter position.
            int position = layoutManager.getPosition(v);
            T item = dataAdapter.getItem(position);

            // Selection mode and plain click handling are exclusive: while selection is allowed,
            // clicks never reach onItemClicked.
            if (allowsSelectingItems) {
                if (listener != null && listener.canSelectTheItem(item)) {

                    final Selectable selectable = getSelectableItem(v);

                    // Only MediaItem instances are toggled, and only when a Selectable view is
                    // found on the clicked view itself or its first child.
                    if (item instanceof MediaItem && selectable != null) {
                        toggleSelection(item);
                        selectable.selectItem();
                        listener.onItemSelectionChanged();
                    }
                }
            } else if (!allowsSelectingItems && listener != null && listener.canHandleItemClick(item)) {
                listener.onItemClicked(item);
            }
        }
    }

    // ---------------------------------------------------------------------
    protected class DataAdapter extends HeaderFooterRecyclerAdapter<T> {
        /**
         * Both adapter hooks delegate to the abstract subclass methods.
         */
        @Override
        protected GenericViewHolder onCreateAppropriateViewHolder(
                ViewGroup parent, int itemViewType, ViewMode dataDisplayType) {
            return onCreateSpecificViewHolder(parent, itemViewType, dataDisplayType);
        }

        @Override
        protected void onBindAppropriateViewHolder(GenericViewHolder holder,
                                                   int position) {
            // Passes the outer dataAdapter field, which setupCategoryDetails replaces on each
            // call.
            onBindSpecificViewHolder(dataAdapter, holder, position);
        }
    }

    // ---------------------------------------------------------------------
    protected LayoutInflater inflater;

    // ---------------------------------------------------------------------
    private ScrollPosition itemPosition;

    // ---------------------------------------------------------------------
    private boolean allowsSelectingItems = false;
    /**
     * Only stored and returned by this class; it does not affect click or selection handling here.
     */
    private boolean selectionWithoutActionModeEnabled;

    // ---------------------------------------------------------------------
    protected final List<T> displayableItems = new ArrayList<>();

    // ---------------------------------------------------------------------
    private final List<T> selectedItems = new ArrayList<>();

    // ---------------------------------------------------------------------
    private int loadedItemsCount;
    /**
     * loadedItemsCount is the size of the whole list last passed to addData and totalItemsCount is
     * the server total; paging stops once loaded reaches total. Example: 40 loaded of 100 lets
     * more loads happen.
     */
    private int totalItemsCount;

    // ---------------------------------------------------------------------
    protected ViewMode dataDisplayType;

    // ---------------------------------------------------------------------
    private RecyclerView.LayoutManager layoutManager;

    // ---------------------------------------------------------------------
    private RecyclerView recyclerView;

    // ---------------------------------------------------------------------
    private DataAdapter dataAdapter;

    // ---------------------------------------------------------------------
    protected FilterDataEventListener<T> listener;

    // ---------------------------------------------------------------------
    protected ItemClickListener onItemClickListener = new ItemClickListener();

    // ---------------------------------------------------------------------
    private AppConfig appProperties;

    // ---------------------------------------------------------------------
    private boolean isLastBottomBatch = false;
    /**
     * Set from LoadInfo in addData, only for the direction just loaded; true blocks further
     * requests in that direction.
     */
    private boolean isLastTopBatch = false;

    // ---------------------------------------------------------------------
    private boolean supportsScrollUp = false;
    /**
     * True while a page request is outstanding. A pending top request also blocks downward
     * requests, and the other way round.
     */
    private boolean isWaitingForTopData;
    private boolean isWaitingForBottomData;

    // ---------------------------------------------------------------------
    private int lastChildCount;

    // ---------------------------------------------------------------------
    private boolean readyToScroll;

    // ---------------------------------------------------------------------
    private Parcelable restoreState;

    // ---------------------------------------------------------------------
    private boolean isProgrammaticScroll;

    // =======================================================================
    public FiltersAbstractDataView(Context context) {
        super(context);
        init(context);
    }

    public FiltersAbstractDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // =======================================================================
    private void init(Context context) {

        // In the layout editor preview, the inflater and AppConfig lookup are skipped, so
        // appProperties stays null there.
        if (!isInEditMode()) {
            this.inflater = LayoutInflater.from(context);
            this.appProperties = ServiceLocator
                    .get(AppConfig.class);
        }
    }

    /**
     * When the adapter has headers or footers the media list is checked, otherwise the general
     * list; a null adapter counts as empty.
     */
    public boolean hasDisplayableItems() {
        boolean hasHeaders = dataAdapter != null
                && dataAdapter.isHasHeaders();
        boolean hasFooters = dataAdapter != null
                && dataAdapter.isHasFooters();

        // hasHeaders or hasFooters can only be true when dataAdapter is non-null, so no null check
        // is needed on this branch.
        if (hasHeaders || hasFooters) {
            return dataAdapter.getMediaList() != null
                    && dataAdapter.getMediaList().size() > 0;
        }

        return dataAdapter != null
                && dataAdapter.getGeneralList() != null
                && dataAdapter.getGeneralList().size() > 0;
    }


    /**
     * Mirrors hasDisplayableItems but returns the list, or a fresh empty ArrayList when the
     * adapter or its list is missing.
     */
    public List<T> getDisplayableItems() {

        boolean hasHeaders = dataAdapter != null && dataAdapter.isHasHeaders();
        boolean hasFooters = dataAdapter != null && dataAdapter.isHasFooters();

        if (hasHeaders || hasFooters) {
            return dataAdapter.getMediaList() != null ? dataAdapter.getMediaList() : new ArrayList<T>();
        }

        return dataAdapter != null && dataAdapter.getGeneralList() != null ? dataAdapter.getGeneralList()
                : new ArrayList<T>();
    }


    // =======================================================================
    public void setAllowsSelectingItems(boolean newValue) {

        // Items already selected stay selected; the listener is only told so it can refresh.
        allowsSelectingItems = newValue;
        if (listener != null) {
            listener.onItemSelectionChanged();
        }

        // FIXME: Should listener updates for menu bar be done as well
        // here?
    }

    // =======================================================================
    public boolean isSelectionWithoutActionModeEnabled() {
        return selectionWithoutActionModeEnabled;
    }

    public void setSelectionWithoutActionModeEnabled(
            boolean newValue) {
        selectionWithoutActionModeEnabled = newValue;
    }

    // ===================================================================

    public synchronized void addData(List<T> newData, int totalItemsCountOnServer, LoadInfo loadInfo) {

        // Merges selection state first, so items are flagged correctly before the adapter rebinds
        // them.
        List<T> itemsToAdd = updatedSelectedItemsFromHistory(newData, loadInfo);

        switch (loadInfo.getDirection()) {
            case Forward:
                isLastBottomBatch = loadInfo.isLastBottomBatch();
                break;

            case Backward:
                isLastTopBatch = loadInfo.isLastTopBatch();
                break;
        }
        AppLogger.getInstance().log(Level.INFO,
                "Filter Category Details Data received LoadInfo FilterAbstractDataView");

        // loadedItemsCount is the size of the whole list, because updateData replaces rather than
        // appends.
        loadedItemsCount = itemsToAdd.size();
        totalItemsCount = totalItemsCountOnServer;

        // Positions and counts are captured before updateData changes the adapter; the cast
        // requires a LinearLayoutManager, which GridLayoutManager extends.
        int firstVisibleItemPositon = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        int visibleViewCount = layoutManager.getChildCount();
        int itemCountBeforeAppend = displayableItems.size();
        int incomingItemCount = itemsToAdd.size();

        int headersItemCountBeforeAppend = 0;
        int footersItemCountBeforeAppend = 0;

        // Header and footer counts matter only for backward loads, where they shift positions
        // above the current view.
        if (loadInfo.getDirection() == Direction.Backward) {
            headersItemCountBeforeAppend = dataAdapter.getHeadersItemCount();
            footersItemCountBeforeAppend = dataAdapter.getFootersItemCount();
        }

        // Keeps the largest child count seen, for the deferred-scroll check in
        // restorePositionForBackwardsLoaing.
        if (lastChildCount < visibleViewCount) {
            lastChildCount = visibleViewCount;
        }

        updateData(itemsToAdd);

        int headersItemCountDiff = 0;
        int footersItemCountDiff = 0;

        // For backward loads the diffs are the change in header and footer counts; for forward
        // loads they are the absolute counts, which the backward repositioning ignores because it
        // acts only on Backward.
        if (loadInfo.getDirection() == Direction.Backward) {
            headersItemCountDiff = dataAdapter.getHeadersItemCount() - headersItemCountBeforeAppend;
            footersItemCountDiff = dataAdapter.getFootersItemCount() - footersItemCountBeforeAppend;
        } else {
            headersItemCountDiff = dataAdapter.getHeadersItemCount();
            footersItemCountDiff = dataAdapter.getFootersItemCount();
        }

        // Runs before the backward repositioning; both do nothing while restoreState is pending.
        checkForScrollToTop(itemCountBeforeAppend, incomingItemCount, firstVisibleItemPositon, loadInfo);
        restorePositionForBackwardsLoaing(itemCountBeforeAppend, incomingItemCount, firstVisibleItemPositon, headersItemCountDiff, footersItemCountDiff, loadInfo);

        switch (loadInfo.getDirection()) {
            case Backward:
                // After the first batch of a letter with prefetch requested, the top-waiting flag
                // stays set, so a further backward page is expected and downward requests are held
                // meanwhile.
                if (supportsScrollUp && loadInfo.isFirstBatchOfALetter() && loadInfo.isShouldPrefetchPreviousPage()) {
                    isWaitingForTopData = loadInfo.isShouldPrefetchPreviousPage();
                } else {
                    isWaitingForTopData = false;
                }
                break;

            case Forward:
                isWaitingForBottomData = false;
                break;
        }

        // Enables the scroll listener from the first delivered page on.
        readyToScroll = true;

        // The view-switch and orientation restores run last so their positions win over any
        // adjustment made above.
        restorePositionForViewSwitch();
        restorePositionForOrientation();

    }

    // ===================================================================
    public void updateData(List<T> newData) {
        // Replaces the entire contents; callers pass the full accumulated list, not just the new
        // page. Calling it directly leaves the paging counters and flags untouched.
        displayableItems.clear();
        displayableItems.addAll(newData);
        dataAdapter.setGeneralList(displayableItems);
        // A full rebind, so every visible item picks up its current selected flag.
        dataAdapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onItemSelectionChanged();
        }

        if (listener != null) {
            listener.onReadyToRemoveProgressView();
        }

    }

    // ===================================================================
    private void checkForScrollToTop(int itemCountBeforeAppend, int incomingItemCount, int firstVisibleItemPositon, LoadInfo loadInfo) {
        // A pending saved state means the position will be restored later, so no scroll-to-top
        // happens now.
        if (restoreState == null) {

            boolean shouldScrollOnFirstPage = true;

            // For the first batch of a letter with prefetch, the top-waiting flag is set for
            // backward loads and cleared for forward ones; shouldScrollOnFirstPage stays true, so
            // the view jumps to the top.
            if (supportsScrollUp && loadInfo.isFirstBatchOfALetter() && loadInfo.isShouldPrefetchPreviousPage()) {
                switch (loadInfo.getDirection()) {
                    case Backward:
                        isWaitingForTopData = loadInfo.isShouldPrefetchPreviousPage();
                        break;

                    case Forward:
                        isWaitingForTopData = false;
                        break;
                }
            } else if ((loadInfo.getDirection() != Direction.Forward || loadInfo.isShouldPrefetchPreviousPage()
                    || !loadInfo.isShouldScrollUpForTopTappedLetter())
                    && (incomingItemCount >= itemCountBeforeAppend
                    || firstVisibleItemPositon < incomingItemCount)) {
                // Keep the current position
                shouldScrollOnFirstPage = false;
            }

            if (shouldScrollOnFirstPage) {
                scrollOnTop();
            }
        }
    }

    // ===================================================================
    private void restorePositionForBackwardsLoaing(int itemCountBeforeAppend, int incomingItemCount, int firstVisibleItemPositon, int headersItemCountDiff, int footersItemCountDiff, LoadInfo loadInfo) {

        if (restoreState == null) {
            if (itemCountBeforeAppend >= 0 && loadInfo.getDirection() == Direction.Backward) {
                // Moves focus into the RecyclerView before scrolling.
                recyclerView.requestFocusFromTouch();

                // Restore scroll position
                int firstItemPositionBeforAppend = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                // Target = old first visible + number of items added above (including header and
                // footer changes) + current visible span. Example: first visible 0, 20 items
                // before, 40 now, no header change, visible 0 to 7: 0 + 20 + 7 = 27, keeping the
                // previously first item in view near the top.
                final int newPosition = firstVisibleItemPositon
                        + (incomingItemCount - itemCountBeforeAppend + headersItemCountDiff + footersItemCountDiff)
                        + (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()
                        - firstItemPositionBeforAppend);

                // If the layout has more than one child fewer than its high-water mark, it has not
                // refilled yet, so the scroll is posted to run after the next layout pass.
                // Example: mark 12, now 8: 9 < 12, deferred.
                if (layoutManager.getChildCount() + 1 < lastChildCount) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setProgrammaticScroll(true);
                            layoutManager.scrollToPosition(newPosition);
                        }
                    }, 1);
                } else {
                    setProgrammaticScroll(true);
                    layoutManager.scrollToPosition(newPosition);
                }

                AppLogger.getInstance().log(Level.INFO,
                        "Previous page of filters data was appended, scroll position set to: " + newPosition);
            }
        }
    }

    // ===================================================================
    private void restorePositionForViewSwitch() {
        // Restore scroll position from Grid / List view type change
        if (restoreState == null && itemPosition != null) {
            // itemPosition comes from setItemPosition and is used once, then cleared so later
            // pages do not jump back.
            LayoutPositionUtils.restoreScrollPosition(layoutManager, itemPosition);
            itemPosition = null;
        }
    }

    // ===================================================================
    private void restorePositionForOrientation() {
        // Cleared before posting so the next addData does not restore again; the 1 ms post lets
        // the adapter change lay out before the saved state is applied.
        if (restoreState != null) {
            final Parcelable backupState = restoreState;
            restoreState = null;
            // Restore the saved state after a 1 ms delay
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    layoutManager.onRestoreInstanceState(backupState);
                }
            }, 1);

        }
    }

    // ===================================================================
    private class EndlessScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Last vertical delta, kept for the default branch of onScrollStateChanged.
         */
        private int dy;
        private int visibleThresholdUp = 5; // The minimum amount of items
        // below current scroll position
        // before loading more.
        private int visibleThresholdDown = 5;

        /**
         * Previous values let onScrolled call onVisibleRangeChanged only when something actually
         * changed.
         */
        private int previousFirstVisibleItem = 0; // Maintains the previous
        // first visible item
        // number
        private int previousFromItemNumber = 0;
        private int previousToItemNumber = 0;
        private int previousLoadedItemsCount = 0;
        private int previousTotalItemsCount = 0;

        /**
         * Persists across calls and changes only when the first visible item moves; it stays null
         * until then, which blocks any page request.
         */
        private Direction direction;

        @SuppressWarnings("unused")
        private boolean fullScreenMode;

        // ------------------------------------------------------------
        public EndlessScrollListener() {
        }

        // ------------------------------------------------------------
        public EndlessScrollListener(int visibleThresholdUp, int visibleThresholdDown) {
            this.visibleThresholdUp = visibleThresholdUp;
            this.visibleThresholdDown = visibleThresholdDown;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            this.dy = dy;

            if (readyToScroll) {

                boolean scrollingDown = dy > 0;
                // Upward movement counts only when scroll-up paging is supported; otherwise it is
                // treated like no movement.
                boolean scrollingUp = dy < 0 && supportsScrollUp;

                int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // Difference of positions, one less than the number of visible items. Example: 10
                // to 19 gives 9.
                int visibleItemCount = lastVisibleItem - firstVisibleItem;

                // fromItemNumber is one-based; both numbers serve only for change detection.
                int fromItemNumber = firstVisibleItem + 1;
                int toItemNumber = lastVisibleItem;

                int totalItemCount = layoutManager.getItemCount();

                if (listener != null) {

                    // The loaded and total counts are compared too, so a new page reports the
                    // visible range again even without scrolling.
                    if ((fromItemNumber != previousFromItemNumber)
                            || (toItemNumber != previousToItemNumber)
                            || (loadedItemsCount != previousLoadedItemsCount)
                            || (totalItemsCount != previousTotalItemsCount)) {

                        // With no downward movement and no usable upward movement, the direction
                        // falls back to Forward.
                        if (firstVisibleItem != previousFirstVisibleItem) {
                            if (scrollingDown) {
                                direction = Direction.Forward;
                            } else if (scrollingUp) {
                                direction = Direction.Backward;
                            } else {
                                direction = Direction.Forward;
                            }
                        }

                        // Skipped while the adapter is empty.
                        if (totalItemCount > 0) {
                            listener.onVisibleRangeChanged(firstVisibleItem,
                                    lastVisibleItem, totalItemsCount);
                        }

                        previousFromItemNumber = fromItemNumber;
                        previousToItemNumber = toItemNumber;
                        previousFirstVisibleItem = firstVisibleItem;
                        previousLoadedItemsCount = loadedItemsCount;
                        previousTotalItemsCount = totalItemsCount;
                    }
                }

                // No loading during code-driven scrolls, after everything is loaded, or before any
                // direction is known.
                if (!isProgrammaticScroll && loadedItemsCount < totalItemsCount
                        && direction != null) {
                    switch (direction) {
                        case Forward:
                            // Requests when the remaining items beyond the visible span reach the
                            // threshold. Example: 40 adapter items, first 28, last 35: 40 - 7 = 33
                            // <= 28 + 5, so it requests. The waiting flag is set before the
                            // callback, so repeated scroll events do not request twice.
                            if (!isWaitingForTopData
                                    && !isLastBottomBatch
                                    && !isWaitingForBottomData
                                    && totalItemCount - visibleItemCount <= (firstVisibleItem
                                    + visibleThresholdDown)) {

                                if (listener != null) {
                                    isWaitingForBottomData = true;
                                    listener.onMoreDataNeeded(Direction.Forward);
                                }
                            }
                            break;

                        case Backward:
                            // Requests the previous page once the first visible position is within
                            // the threshold of the top, for example position 4 with a threshold of
                            // 5.
                            if (!isWaitingForBottomData
                                    && supportsScrollUp
                                    && !isLastTopBatch
                                    && !isWaitingForTopData
                                    && firstVisibleItem <= visibleThresholdUp) {

                                if (listener != null) {
                                    isWaitingForTopData = true;
                                    listener.onMoreDataNeeded(Direction.Backward);
                                }
                            }
                            break;
                    }
                }
            }
        }


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // Any state change ends a code-driven scroll, so the next user scroll can page again.
            setProgrammaticScroll(false);

            switch (scrollState) {
                // Tells the image cache whether scrolling is under way: false when idle, true
                // while dragging or settling.
                case RecyclerView.SCROLL_STATE_IDLE:
                    ServiceLocator
                            .get(ConnectorImageCache.class)
                            .setScrolling(false);
                    break;

                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ServiceLocator.get(ConnectorImageCache.class).setScrolling(true);
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    ServiceLocator.get(ConnectorImageCache.class).setScrolling(true);
                    break;
                default:
                    // Unknown states fall back on the last delta: any movement counts as
                    // scrolling.
                    if (dy != 0) {
                        ServiceLocator
                                .get(ConnectorImageCache.class)
                                .setScrolling(true);
                    } else {
                        ServiceLocator
                                .get(ConnectorImageCache.class)
                                .setScrolling(false);
                    }

                    break;
            }
        }

    }

    // ===================================================================
    private void setProgrammaticScroll(boolean isProgrammaticScroll) {
        this.isProgrammaticScroll = isProgrammaticScroll;
    }

    // ===================================================================
    public void stateToRestore(Parcelable restoreState) {
        this.restoreState = restoreState;
    }

    // ===================================================================
    public RecyclerView.LayoutManager getRecycleViewLayoutManager() {
        return layoutManager;
    }

    // ===================================================================
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // ===================================================================
    public int getCheckedItemCount() {
        return selectedItems.size();
    }

    // ===================================================================
    public void setGeneralSelection() {
        // Clears both the item flags and the list under the lock, then rebinds outside it.
        synchronized (selectedItems) {
            if (selectedItems.size() > 0) {

                Iterator<T> itemIterator = selectedItems.iterator();
                while (itemIterator.hasNext()) {
                    T item = itemIterator.next();
                    item.setSelected(false);
                }

                selectedItems.clear();
            }
        }

        notifyDatasetChanged();
    }

    // ===================================================================
    public void toggleSelection(T item) {
        // Flips the item's own flag, so the item must already carry its current selection state.
        boolean currentlySelected = item.isSelected();
        setSelection(item, !currentlySelected);
    }

    // ===================================================================
    public void setSelection(T item, boolean isSelected) {

        // Sticky or archived items are never selected or deselected; both the list and the flag
        // stay as they are.
        if (!item.isSticky() && !item.isArchived()) {
            synchronized (selectedItems) {
                if (!isSelected) {
                    selectedItems.remove(item);
                } else if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            }

            item.setSelected(isSelected);
        }
    }

    // ===================================================================
    private List<T> updatedSelectedItemsFromHistory(List<T> itemsToAdd, LoadInfo loadInfo) {
        synchronized (selectedItems) {

            // On the last bottom batch, selected items no longer present are dropped; retainAll
            // matches by equals.
            if (loadInfo.isLastBottomBatch()) {
                removeMissingLoadItemsFromSelectionList(itemsToAdd);
            }
            if (selectedItems.isEmpty()) {
                return itemsToAdd;
            }

            // FIXME: can the cloning be avoided?
            List<T> selectedItemClone = new ArrayList<T>(selectedItems);
            for (T t : itemsToAdd) {

                int selectedItemIndex = selectedItemClone.indexOf(t);
                if (selectedItemIndex == -1) {
                    // Items not in the selection are explicitly cleared, so stale flags on reused
                    // instances are reset.
                    t.setSelected(false);
                } else {
                    NamedItem selectedItem = selectedItemClone
                            .get(selectedItemIndex);
                    t.setSelected(selectedItem.isSelected());
                }
            }
            return itemsToAdd;
        }

    }

    // ===================================================================
    private void removeMissingLoadItemsFromSelectionList(List<T> listToKeep) {
        selectedItems.retainAll(listToKeep);
    }

    // ===================================================================
    public ArrayList<T> getSelectedItems() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<T>(selectedItems);
    }

    // ===================================================================
    public void setSelectedItems(List<T> loadItems) {
        // Replaces the selection, skipping sticky and archived items; flags on previously selected
        // items are not cleared and the adapter is not told to rebind.
        synchronized (selectedItems) {
            selectedItems.clear();
            for (T t : loadItems) {
                if (!t.isSticky() && !t.isArchived()) {
                    t.setSelected(true);
                    selectedItems.add(t);
                }
            }
        }
    }

    // ===================================================================
    public void clearAllSelectedItemsForCategory(boolean hasClearCacheEvent) {
        synchronized (selectedItems) {
            // With a clear-cache event the item flags are left as they are and only the list is
            // emptied.
            if (!hasClearCacheEvent) {
                Iterator<T> itemIterator = selectedItems.iterator();
                while (itemIterator.hasNext()) {
                    T item = itemIterator.next();
                    item.setSelected(false);
                }
            }
            selectedItems.clear();
        }
    }

    // ===================================================================
    public void notifyDatasetChanged() {
        // Requires setupCategoryDetails to have run, since dataAdapter is null before that.
        dataAdapter.notifyDataSetChanged();
    }

    // ===================================================================
    public void setupCategory(ViewMode displayType) {

        setupCategoryDetails(displayType);
    }

    // ===================================================================
    public void setupCategoryDetails(ViewMode displayType) {

        // Rebuilds everything from scratch; removeAllViews drops any earlier RecyclerView, while
        // displayableItems is reused, so existing data survives the rebuild.
        this.dataDisplayType = displayType;

        removeAllViews();

        this.dataAdapter = new DataAdapter();
        this.dataAdapter.setGeneralList(displayableItems);

        dataAdapter.setDisplayType(displayType);

        // The same layoutChangedListener field is shared by every adapter this view creates.
        dataAdapter.setLayoutChanged(layoutChangedListener);
        dataAdapter.setSwipeEnable(false);
        dataAdapter.setDeleteOnlySwipeEnable(false);
        dataAdapter.setLongPressDragEnabled(false);

        layoutManager = LayoutManagerFactory.createLayoutManager(getContext(), displayType);

        // Runs after layoutManager is assigned, because setSpanSizeLookup casts that field to
        // GridLayoutManager.
        if (displayType == ViewMode.GRID) {
            setSpanSizeLookup();
        }

        // The themed context applies RecyclerViewStyle to the new RecyclerView.
        recyclerView = new RecyclerView(new ContextThemeWrapper(getContext(),
                 R.style.RecyclerViewStyle));

        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));

        // Thresholds are read once per setup; later changes to AppConfig take effect only at the
        // next setup.
        recyclerView.addOnScrollListener(new EndlessScrollListener(getVisibleThresholdUp(), getVisibleThresholdDown()));

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setScrollbarFadingEnabled(false);

        recyclerView.setAdapter(dataAdapter);
        dataAdapter.getItemTouchHelper().attachToRecyclerView(recyclerView);

        // The listener is told before the view is added, so it may start loading while the
        // RecyclerView is not yet attached.
        if (listener != null) {
            listener.onReadyToLoadData();
        }

        addView(recyclerView);
    }

    // ===================================================================
    public void scrollOnTop() {
        // No-op before setup or when the adapter is empty; otherwise it marks the scroll as
        // programmatic so it triggers no page request.
        if (layoutManager == null) return;
        if (!dataAdapter.isEmpty()) {
            setProgrammaticScroll(true);
            this.layoutManager.scrollToPosition(0);
        }
    }

    // ===================================================================
    public int getVisibleThresholdUp() {
        // The upward threshold is whatever AppConfig.getPollInterval returns, and the downward one
        // comes from getRefreshInterval.
        return appProperties.getPollInterval();
    }

    // ===================================================================
    public int getVisibleThresholdDown() {
        return appProperties.getRefreshInterval();
    }

    // ===================================================================
    protected abstract void onBindSpecificViewHolder(
            FiltersAbstractDataView<T>.DataAdapter dataAdapter,
            GenericViewHolder holder, int position);

    // ===================================================================
    protected abstract GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
                                                                    int viewType, ViewMode dataDisplayType);

    // ===================================================================
    private Selectable getSelectableItem(View view) {

        // Only the view itself or its first child is checked; a Selectable nested deeper gives
        // null, and the click then toggles nothing.
        Selectable possibleSelectable = null;

        if (view instanceof Selectable) {
            possibleSelectable = (Selectable) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup possibleSelectableGroup = (ViewGroup) view;
            if (possibleSelectableGroup.getChildCount() > 0) {
                View possibeSelectableChild = possibleSelectableGroup
                        .getChildAt(0);
                if (possibeSelectableChild instanceof Selectable) {
                    possibleSelectable = (Selectable) possibeSelectableChild;
                }
            }

        }

        return possibleSelectable;
    }

    // ===================================================================
    protected void setSpanSizeLookup() {
        ((GridLayoutManager) layoutManager)
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        // Headers take the full row
                        return dataAdapter.getItemViewType(position) == BaseListAdapter.ItemType.HEADER.ordinal()
                                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                    }
                });
    }

    // ===================================================================
    private BaseListAdapter.LayoutChangedListener layoutChangedListener = new BaseListAdapter.LayoutChangedListener() {

        @Override
        public void onLayoutChanged(ViewMode currentDisplayType) {
            ViewMode newDislpayType = (dataAdapter.getDisplayType() == ViewMode.LIST) ? ViewMode.GRID
                    : ViewMode.LIST;

            dataAdapter.setDisplayType(newDislpayType);

            layoutManager = LayoutManagerFactory.createLayoutManager(getContext(),
                    newDislpayType);

            if (newDislpayType == ViewMode.GRID) {
                setSpanSizeLookup();
            }

            // Detaching and reattaching the adapter makes the RecyclerView build new view holders
            // for the new layout instead of reusing old ones.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(dataAdapter);

            Toast.makeText(getContext(),
                    "Layout changed to "
                            + newDislpayType,
                    Toast.LENGTH_LONG).show();
        }
    };

    // ===================================================================
    public void setListener(FilterDataEventListener<T> listener) {
        // May be null; every callback site checks for null first.
        this.listener = listener;
    }


    // ===================================================================
    public void setItemPosition(ScrollPosition itemPosition) {
        // Used once by the next addData, then cleared.
        this.itemPosition = itemPosition;
    }
}
