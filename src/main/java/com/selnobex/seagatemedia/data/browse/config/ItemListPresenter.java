/*
 * Loads a paged list of media items page by page, forward or backward, through a source object
 * ("converter") that builds network tasks and turns server items into display items. A caller sets
 * a request with setRequest, then calls load, refresh or one of the search methods. Task callbacks
 * go to handleResponse, which parses the page, merges it into the shared items list under lock,
 * links section headers, caches the result in MemoryCache and reports paging flags to the view.
 * For server sources, load compares the app-wide dates check value with the one stored on the
 * request and drops the cache when they differ. A password error fetches that value first and then
 * reloads.
 */
package com.selnobex.seagatemedia.data.browse.config;

import android.text.TextUtils;

import com.selnobex.cache.memory.MemoryCache;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.request.ApiErrorCode;
import com.selnobex.seagatemedia.data.request2.MomentsChecksumRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.MomentsCheckValue;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.response.MomentChecksumResponse;
import com.selnobex.seagatemedia.data.response.MomentDetailsResponse;
import com.selnobex.seagatemedia.data.response.PagedListResponse;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.listing.LocalFileSource;
import com.selnobex.seagatemedia.data.listing.ServerFileListSource;
import com.selnobex.seagatemedia.data.listing.ServerFileSource;
import com.selnobex.seagatemedia.data.cache.PagedResult;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.FiltersArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.MediaItem;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * D is the display item built from each server item S; items, request, converter, loader and view
 * come from BasePresenter.
 */
public class ItemListPresenter<D extends MediaItem, S extends ServerItem>
        extends BasePresenter<D> {

    private final int initialPage = 1;
    /**
     * Total item count reported by the last server response; zero means no response yet and
     * disables the size clamp in load.
     */
    protected int totalCount;
    private boolean hasBackwardPage;
    private boolean hasForwardPage;
    private boolean prefetchBehind;
    private boolean prefetchAhead;
    private boolean alphaSort;
    private String filterText;
    /**
     * When nonzero, replaces pageSize as the number of items requested, and the paging checks
     * count it as a resized load.
     */
    private int jumpTarget = 0;
    /**
     * Server items fetched in each direction so far; load uses them as the start offsets of the
     * next forward or backward page.
     */
    private int forwardLoaded = 0;
    private int backwardLoaded = 0;
    private int pageSize;
    private List<CharSequence> alphabet;
    /**
     * Filter captured by setRequest while a letter filter is set; load reads its letter to restore
     * the filter or to step to a neighbouring letter.
     */
    private MediaKey cachedCriteria;
    private boolean refreshing = false;
    /**
     * Set when a details response reports PASSWORD_NOT_PROVIDED, and cleared by handleResponse
     * when the dates check value arrives, which then reloads.
     */
    private volatile boolean passwordRequired;
    /**
     * Letter applied by the next forward letter load while resumePending is set.
     */
    private String pendingLetter = "";
    /**
     * Counts consecutive cache drops in load; both load and handlePasswordError act only while it
     * is 0 or 1.
     */
    private int retryCount = 0;
    private NetworkTask datesCheckTask;

    @SuppressWarnings("unchecked")
	@Override
    public void onResponseReceived(int taskId, Object object) {
        handleResponse(taskId, (PagedListResponse<S>) object);
    }

    @SuppressWarnings("unchecked")
	@Override
    public void error(int taskId, Object object) {
        handlePasswordError(taskId, (PagedListResponse<S>) object);
    }

    @SuppressWarnings("unchecked")
	@Override
    public void timeout(int taskId, Object object) {
        onTimeout(taskId, (PagedListResponse<S>) object);
    }

    public ItemListPresenter() {
        AppConfig config = ServiceLocator.get(AppConfig.class);
        pageSize = config.getSessionTimeout();
        // Letter sequence used by backward loads to find the letter next to the current one.
        alphabet = Arrays
                .asList(App.getAppResources().getTextArray(
                        R.array.alpha_numeric_sort));
    }

    public void setPrefetchAhead(boolean value) {
        this.prefetchAhead = value;
    }

    public void setPrefetchBehind(boolean value) {
        this.prefetchBehind = value;
    }

    @Override
    public LoadParams getRequest() {
        return request;
    }

    /**
     * Clears items and counters before applying the request. A paged request that is not resuming
     * is then refilled from MemoryCache; otherwise the counters stay at zero.
     */
    public void setRequest(LoadParams request) {
        this.request = request;
        clear();
        // Only non-numeric extras are remembered, because only they are treated as letter
        // positions.
        if (hasNonNumericExtra()) {
            cachedCriteria = this.request.getFilter();
        }
        if (isPaged() && !resumePending) {
            loadFromCache();
        } else {
            resetCounts();
        }
    }

    @Override
    public void clear() {
        if (items != null) {
            synchronized (lock) {
                items.clear();
            }
        }
        resetCounts();
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public List<D> getItems() {
        return items;
    }

    /**
     * Numeric extras stay on the filter; only a letter value is dropped.
     */
    @Override
    public void clearLetterFilter() {
        if (request != null && request.getFilter() != null
                && request.getFilter().extra != null
                && !request.getFilter().extra.matches("[0-9]+")) {
            request.getFilter().extra = null;
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadFromCache() {
        synchronized (lock) {
            MemoryCache cache = ServiceLocator
                    .get(MemoryCache.class);
            String key = buildCacheKey();
            PagedResult<D, S> result = (PagedResult<D, S>) cache.get(key);
            items.clear();
            if (result != null) {
                items.addAll(result.getItems());
                // These three getters fill totalCount, backwardLoaded and forwardLoaded, which
                // handleResponse passes to PagedResult as its second, third and fourth arguments.
                totalCount = result.getPageIndex();
                backwardLoaded = result.getPageSize();
                forwardLoaded = result.getTotalCount();
                // Puts the saved dates check value back on the request, so the next load can
                // compare it with the app-wide value.
                if (request != null && converter instanceof ServerFileListSource) {
                    request.setMomentsDatesCheckValue(result.getSourceKey());
                }
            } else {
                resetCounts();
            }
        }
    }

    /**
     * The key depends on both the request and the source, so the same request against another
     * source uses a separate entry.
     */
    protected String buildCacheKey() {
        return request.toString() + converter.toString();
    }

    public void setJumpTarget(int value) {
        jumpTarget = value;
    }

    /**
     * True when the filter extra holds something other than digits, which the code treats as an
     * active letter jump.
     */
    @Override
    public boolean hasNonNumericExtra() {
        return request != null
                && request.getFilter() != null
                && request.getFilter().extra != null
                && !TextUtils.isDigitsOnly(request.getFilter().extra);
    }

    private void resetCounts() {
        totalCount = 0;
        backwardLoaded = forwardLoaded = 0;
    }

    /**
     * Either drops the cache and starts again (through clearCache, which calls load once more) or
     * starts one page request in the given direction.
     */
    @Override
    public void load(Direction value) {
        direction = value;
        // Only server list sources carry a dates check value.
        boolean codeSourceCheck = converter != null && (converter instanceof ServerFileListSource || converter instanceof ServerFileSource);
        String cachedGUID = null;
        boolean needsRefresh = false;
        if (codeSourceCheck && request != null) {
            BusinessManager manager = ServiceLocator.get(BusinessManager.class);
            cachedGUID = manager.appState.getDatesCheckValue();
            // the value stored in the request when data was last loaded
            String GUID = request.getMomentsDatesCheckValue();
            // if they are different, we have to refresh
            needsRefresh = ((!TextUtils.isEmpty(cachedGUID)) && (!TextUtils.isEmpty(GUID)) && (!cachedGUID.equals(GUID)));
            // The request takes the app-wide value, so the repeat load started by clearCache finds
            // them equal. Example: app value "a", request value "b", retryCount 0: the cache is
            // dropped, retryCount becomes 1, and the second load sees "a" twice, resets retryCount
            // to 0 and sends the request.
            request.setMomentsDatesCheckValue(cachedGUID);
        }
        // With retryCount at 2, a changed value no longer drops the cache, so repeated mismatches
        // cannot loop forever.
        boolean shouldRetry = retryCount <= 1;
        // the dates check value has changed: drop the cached media and reload it
	    if (needsRefresh && shouldRetry) {
            retryCount++;
		    clear();
		    clearCache();
	    } else {
		    retryCount = 0;
		    if (view != null) {
			    view.onItemSelected(value);
		    }
		    if (codeSourceCheck && request != null) {
			    request.setMomentsDatesCheckValue(cachedGUID);
		    }
		    int startIndex = 0;
		    int size = jumpTarget == 0 ? pageSize : jumpTarget;
		    // Only forward loads cancel the running task; a backward load leaves any running page
		    // task alone.
		    if (loader != null && value == Direction.Forward) {
			    loader.removeListener(this);
			    loader.stop();
		    }
		    if (hasNonNumericExtra()) {
			    // The task built here serves only to provide its class to getLoadRatio, whose
			    // result gates the letter handling below.
			    Class<?> t = converter.loadPage(request, 0, size).getClass();
			    float dataType = getLoadRatio(t);
			    switch (value) {
				    case Forward:
					    startIndex = forwardLoaded;
					    if (dataType >= 2.0f) {
						    // A fresh forward load goes back to the captured letter; a resumed one
						    // uses pendingLetter once and clears resumePending so later loads do
						    // not use it again.
						    if (!resumePending) {
							    if (cachedCriteria != null
									    && cachedCriteria.extra != null) {
								    request.getFilter().extra = cachedCriteria.extra;
							    }
						    } else if (pendingLetter != null) {
							    request.getFilter().extra = pendingLetter;
							    resumePending = false;
						    }
					    }
					    SortSpec sort = new SortSpec(sortDirection, sortField);
					    request.setSort(sort);
					    break;

				    // A backward page ends at the current letter, so the filter moves to the
				    // letter before it in the current order.
				    case Backward:
					    startIndex = backwardLoaded;
					    if (dataType >= 2.0f) {
						    if (cachedCriteria != null) {
							    if (!TextUtils.isEmpty(cachedCriteria.extra)) {
								    int idx = this.alphabet.indexOf(cachedCriteria.extra);
								    // In ascending order the first letter has nothing before it
								    // and stays as it is. Example: a letter at index 3 becomes
								    // index 2 when ascending and index 4 when descending;
								    // descending from the last index is clamped back to it.
								    if ((idx >= 0 && sortDirection.equals(SortDirection.DESC))
										    || (idx > 0 && sortDirection.equals(SortDirection.ASC))) {
									    idx = sortDirection.equals(SortDirection.ASC) ? idx - 1
											    : idx + 1;
									    // apply idx values limits
									    if (idx < 0) {
										    idx = 0;
									    } else if (idx >= alphabet.size()) {
										    idx = alphabet.size() - 1;
									    }
									    request.getFilter().extra = alphabet.get(idx).toString();
								    }
							    }
						    }
					    }
					    // The sort is reversed so the server returns the items just before the
					    // letter, nearest first; handleResponse reverses them back before
					    // prepending.
					    SortSpec revSort = new SortSpec(
							    sortDirection.equals(SortDirection.ASC) ? SortDirection.DESC
									    : SortDirection.ASC, sortField);
					    request.setSort(revSort);
					    break;
				    default:
					    break;
			    }
		    } else {
			    startIndex = forwardLoaded;
		    }

		    // Keeps the request inside the known total. Example: total 95, start 80, size 20 gives
		    // a request of 15.
		    if (totalCount != 0 && (startIndex + size) >= totalCount) {
			    size = (totalCount - startIndex);
		    }
		    loader = converter.loadPage(request, startIndex, size);
		    loader.addListener(this);
		    startTiming("Request Timing", this.getClass().getSimpleName(), null);
		    loader.executeTaskAsync();
	    }
    }

    /**
     * Puts the text in the filter title, drops any letter jump and always loads from the network.
     */
    public void applySearch(String filter) {
        setFilterText(filter);
        if (request != null && request.getFilter() == null) {
            request.setFilter(new MediaKey(null, null, null, null, null));
        }
        request.getFilter().title = filterText;
        request.getFilter().extra = null;
        clear();
        reload(true);
    }

    /**
     * Like applySearch, but it also sets the request text, sets the search scope only when the
     * request has none yet, and lets force decide whether the cache may be used.
     */
    public void applySearchWithFilter(String filter, boolean force, SearchScope searchScope) {
        setFilterText(filter);
        if (request != null && request.getFilter() == null) {
            request.setFilter(new MediaKey(null, null, null, null, null));
        }
        if (request != null) {
            request.setText(filterText);
            request.getFilter().title = filterText;
            request.getFilter().extra = null;
        }
        if(request != null && request.getFilterFolderViewType() == null) {
            request.setFilterFolderViewType(searchScope);
        }
        clear();
        reload(force);
    }

    /**
     * An empty search text is stored as null, so no empty title filter is sent.
     */
    public void setFilterText(String filter) {
        filterText = TextUtils.isEmpty(filter) ? null : filter;
    }

    public void clearFilterText() {
        filterText = null;
        request.getFilter().title = null;
    }

    @Override
    public void refresh() {
        reload(false);
    }

    /**
     * Stores an empty result with zero counts under the key rather than removing the entry, then
     * clears and reloads without reading the cache.
     */
    @Override
    public void clearCache() {
        MemoryCache memoryCache = ServiceLocator
                .get(MemoryCache.class);
        PagedResult<D, S> result = new PagedResult<D, S>(
                new ArrayList<D>(), 0,0,0, null);
        memoryCache.put(buildCacheKey(), result);
        clear();
        reload(true);
    }

    /**
     * Decides whether handleResponse follows a letter jump with one backward page. It is off
     * without a letter filter, and also for "#" unless the sort is TITLE_DESC, or for "Z" unless
     * it is TITLE_ASC.
     */
    private boolean updateAlphaSort() {
        alphaSort = hasNonNumericExtra();
        boolean bDisableAlphaScroll;
        if (alphaSort && hasLetterFilter()) {
            boolean isZTitleAsc = isZTitleAsc();
            boolean isHashTitleDesc = isHashTitleDesc();

            boolean isScrollHash = hasLetterFilter() && request.getFilter().extra.equalsIgnoreCase("#");
            boolean isScrollZ = hasLetterFilter() && request.getFilter().extra.equalsIgnoreCase("Z");
            bDisableAlphaScroll = (isScrollHash && !isHashTitleDesc) || (isScrollZ && !isZTitleAsc);

            alphaSort = !bDisableAlphaScroll;
        } else {
            alphaSort = false;
        }
		return alphaSort;
    }

    private boolean isZTitleAsc() {
        boolean isScrollZ = hasLetterFilter() && request.getFilter().extra.equalsIgnoreCase("Z");
        boolean isSortTitleAsc = sortOrder != null && (sortOrder == SortOrder.TITLE_ASC);
        return isScrollZ && isSortTitleAsc;
    }

    private boolean isHashTitleDesc() {
        boolean isScrollHash = hasLetterFilter() && request.getFilter().extra.equalsIgnoreCase("#");
        boolean isSortTitleDesc = sortOrder != null && (sortOrder == SortOrder.TITLE_DESC);
        return isScrollHash && isSortTitleDesc;
    }

    /**
     * Unlike hasNonNumericExtra, this accepts numeric extras as well.
     */
    private boolean hasLetterFilter() {
        return request != null
                && request.getFilter() != null
                && !TextUtils.isEmpty(request.getFilter().extra);
    }

    /**
     * Always restarts forward. A non-forced paged reload tries the cache first and only reports
     * the view state when the cache gave items and a view is attached; otherwise it loads from the
     * network.
     */
    private void reload(boolean force) {
        updateAlphaSort();
        direction = Direction.Forward;
        if (isPaged() && !force) {
            loadFromCache();
        }
	    if (getItemCount() > 0 && view != null) {
		    dispatchViewState(getItemCount());
	    } else {
		    load(direction);
	    }
    }

    /**
     * Requests the app-wide dates check value; handleResponse stores it and, if a password was
     * required, reloads.
     */
    private void loadMomentsDates() {
        if (view != null) {
            view.onItemSelected(direction);
        }
        // The direction field holds the last load direction, so tasks are cancelled only when that
        // was forward.
        if (datesCheckTask != null && direction == Direction.Forward) {
            datesCheckTask.removeListener(this);
            datesCheckTask.stop();
        }
        if (loader != null && direction == Direction.Forward) {
            loader.removeListener(this);
            loader.stop();
        }
        //build the datesCheckValue request
        MomentsCheckValue params = MomentsCheckValue.MOMENTS_DATES_CHECK_VALUE;
        LoadParams param = new LoadParams(params);
        datesCheckTask = new MomentsChecksumRequest(param);

        datesCheckTask.addListener(this);
        startTiming("Request Timing", this.getClass().getSimpleName(), null);
        datesCheckTask.executeTaskAsync();
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The favourite flag set in parseItems depends on this.
     */
    @Override
    public boolean isLargeList() {
        return paged && totalCount > 60;
    }

    /**
     * True only while a letter jump has loaded at most one forward page and nothing backward.
     */
    public boolean isAtBeginning() {
        return forwardLoaded <= pageSize
                && backwardLoaded == 0 && hasNonNumericExtra();
    }

    public void setPendingLetter(String value) {
        pendingLetter = value;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean value) {
        refreshing = value;
    }

    /**
     * True when the arguments or the request report isMomentsSectionPlay; dispatchViewState then
     * reports the backward flag as set and never prefetches.
     */
    private boolean hasFixedBar() {
        boolean isStringArgAndHeaderVisible = arguments instanceof StringArgument
		        && ((StringArgument) arguments).isMomentsSectionPlay();
        boolean isFilterArgsAndHeaderVisible = arguments instanceof FiltersArguments
                && ((FiltersArguments) arguments).isMomentsSectionPlay();

	    boolean isRequestAndHeaderVisible = request != null
			    && request.isMomentsSectionPlay();

        boolean retVal = isRequestAndHeaderVisible
		        || isStringArgAndHeaderVisible || isFilterArgsAndHeaderVisible;

        return retVal;
    }

    /** {@inheritDoc} */
    @Override
    public void updateViewState() {
        dispatchViewState(getItemCount());
    }

    /**
     * Recomputes both paging flags from the count of the last page and sends them to the view with
     * the filter state.
     */
    private void dispatchViewState(int count) {
        if (view != null) {
            hasForwardPage = hasForwardPage(count);
            hasBackwardPage = hasBackwardPage(count);

            int target = jumpTarget == 0 ? pageSize : jumpTarget;
            // Example: pageSize 50 and forwardLoaded 50 counts as the start; after a second page
            // (100) it does not, so prefetch is only offered after the first forward page.
            boolean atStart = forwardLoaded <= target;
            boolean pollahead = (direction == Direction.Forward)
                    && (prefetchAhead || prefetchBehind) && atStart;
            LoadInfo info;
            if (hasFixedBar()) {
                info = new LoadInfo(direction, hasForwardPage, true,
                        hasNonNumericExtra(), isAtBeginning(), alphaSort,
                        false, filterText, arguments, true);
            } else {
                info = new LoadInfo(direction, hasForwardPage,
                        hasBackwardPage, hasNonNumericExtra(), isAtBeginning(),
                        alphaSort, pollahead, filterText, arguments);
            }
            view.onItemsUpdated(info);
        }
    }

    /**
     * Only forward loads are judged; count is the size of the page just received, and pageSize
     * must be nonzero or the remainder throws ArithmeticException.
     */
    private boolean hasForwardPage(int count) {
        boolean retval = false;
	    if (direction == Direction.Forward) {
		    boolean isScrolledToZ = hasLetterFilter() && request.getFilter().extra.equalsIgnoreCase("Z");
		    boolean isFavListDesc = isZTitleAsc();
		    boolean isScrolledToHash = hasLetterFilter() && request.getFilter().extra.equalsIgnoreCase("#");
		    boolean isFavListAsc = isHashTitleDesc();
		    // paging forward from a pending letter other than '#' or 'Z'
		    boolean isSortingOnLetter = direction == Direction.Forward
				    && !isScrolledToHash && !isScrolledToZ
				    && !TextUtils.isEmpty(pendingLetter);

		    // In these letter modes a short page sets the flag even before everything is loaded;
		    // otherwise a short page counts only at the end of the list. Example: pageSize 50,
		    // total 120, loaded 120, count 20 gives true.
		    if (isFavListDesc || isFavListAsc || isSortingOnLetter) {
			    boolean isAtEndOfList = (forwardLoaded + backwardLoaded) >= totalCount;
			    boolean firstWrappedRow = count < pageSize;
			    boolean isResized = jumpTarget != 0;
			    boolean isUnevenLastPage = (count % pageSize) > 0 && isAtEndOfList;
			    retval = isResized || firstWrappedRow || isUnevenLastPage;
		    } else {
                boolean isAtEndOfList = (forwardLoaded + backwardLoaded) >= totalCount;
                boolean firstWrappedRow = count < pageSize && isAtEndOfList;
                boolean isResized = jumpTarget != 0;
                boolean isUnevenLastPage = (count % pageSize) > 0 && isAtEndOfList;
                retval = isResized || firstWrappedRow || isUnevenLastPage;
		    }
	    }
        return retval;
    }

    /**
     * Backward counterpart of hasForwardPage: a short page, a resized load or an uneven last page
     * at the end of the list sets it.
     */
    private boolean hasBackwardPage(int count) {
        boolean retval = false;
        if (direction == Direction.Backward) {
            boolean pageFull = count < pageSize;
            boolean resized = jumpTarget != 0;
            boolean atEnd = (forwardLoaded + backwardLoaded) >= totalCount;
            boolean unevenLastPage = (count % pageSize) > 0 && atEnd;
            retval = pageFull || resized || unevenLastPage;
        }
        return retval;
    }

    /**
     * Synchronized so that parsing, merging and caching of one response finish before another
     * response is handled.
     */
    public synchronized void handleResponse(int taskId,
            PagedListResponse<S> pagedResponse) {
        stopTiming("Request Timing", this.getClass().getSimpleName(), null);
	    // A checksum response carries no items; it only updates the app-wide value that load
	    // compares with.
	    if (pagedResponse instanceof MomentChecksumResponse) {
		    String GUID = ((MomentChecksumResponse) pagedResponse).getDatesCheckValue();

		    ServiceLocator.get(BusinessManager.class).appState.setDatesCheckValue(GUID);

            if (passwordRequired) {
                passwordRequired = false;
                reload(false);
            }
        } else {
            List<D> items = parseItems(pagedResponse);
            // A response from an older task leaves the current loader in place.
            if (loader != null && loader.getRequestId() == taskId) {
                loader.removeListener(this);
                loader = null;
            }
            synchronized (lock) {
	            // A local source replaces the whole list on every response instead of adding
	            // pages.
	            if (converter instanceof LocalFileSource) { this.items.clear(); }
                switch (direction) {
                    case Forward:
                        this.items.addAll(items);
                        break;
                    case Backward:
                        // The backward request used the reversed sort, so reversing restores
                        // display order before the page goes in front.
                        Collections.reverse(items);
                        this.items.addAll(0, items);
                        break;
                    default:
                        break;
                }
            }
            linkItems();
            // Results under a letter filter are never cached; only unfiltered or numeric-extra
            // lists are stored, as a copy of the current list.
            if (isPaged()
		            && (request.getFilter() == null
		            || request.getFilter().extra == null
		            || request.getFilter().extra.matches("[0-9]+"))) {
                MemoryCache memoryCache = ServiceLocator
                        .get(MemoryCache.class);
	            String sourceKey = null;
	            // The saved key lets loadFromCache put the dates check value back on the request.
	            if (converter instanceof ServerFileListSource) {
		            if (!TextUtils.isEmpty(request.getMomentsDatesCheckValue())) {
			            sourceKey = request.getMomentsDatesCheckValue();
		            }
	            }
	            @SuppressWarnings("unchecked")
	            PagedResult<D, S> result = new PagedResult<D, S>(
	                    new ArrayList<D>(getItems()), totalCount,
	                    backwardLoaded, forwardLoaded, sourceKey);
	            memoryCache.put(buildCacheKey(), result);
            }
            // Here items is the parsed page, not the full list, so the flags are judged from the
            // page size.
            dispatchViewState(items.size());
            // The flag is cleared first so the backward page's own response does not start another
            // backward load.
            if (alphaSort) {
                alphaSort = false;
                load(Direction.Backward);
            }
        }
    }

    public void onTimeout(int taskId, PagedListResponse<S> pagedResponse) {

    }

    /**
     * Only a details response reporting PASSWORD_NOT_PROVIDED, while retryCount is 0 or 1, is
     * acted on; all other errors are ignored.
     */
    public void handlePasswordError(int taskId,
                                    PagedListResponse<S> pagedResponse) {
        boolean shouldRetry = retryCount <= 1;
        if (shouldRetry && pagedResponse instanceof MomentDetailsResponse
                && pagedResponse.getApiError() != null) {
            ApiErrorCode maybeError = pagedResponse.getApiError();
            switch (maybeError) {
                case PASSWORD_NOT_PROVIDED:
                    passwordRequired = true;
                    loadMomentsDates();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs over the whole list after each merge, because a prepended page changes the neighbours
     * of existing items; the first item gets null as its previous item.
     */
    private void linkItems() {
        for (int i = 0; i < items.size(); ++i) {
            D previous = (i != 0) ? items.get(i - 1) : null;
            D next = items.get(i);
            converter.setSectionHeader(next, previous);
        }
    }

    /**
     * Updates the counters and paging flags before merging, so positions below are based on the
     * list as it was before this page.
     */
    protected synchronized List<D> parseItems(PagedListResponse<S> pagedResponse) {
        startTiming("Json Parser Timing", this.getClass().getSimpleName(), null);
        // Counters grow by the number of server items received, even when some of them fail
        // conversion.
        totalCount = pagedResponse.getCount();
        List<S> serverItems = pagedResponse.getItems();
        switch (direction) {
            case Forward:
                forwardLoaded += serverItems.size();
                hasForwardPage = hasForwardPage(serverItems.size());
                break;
            case Backward:
                backwardLoaded += serverItems.size();
                hasBackwardPage = hasBackwardPage(serverItems.size());
                break;
            default:
                break;
        }
        List<D> items = new ArrayList<D>(serverItems.size());
        for (int i = 0; i < serverItems.size(); ++i) {
            S serverItem = serverItems.get(i);
            D item = null;
            // A failed conversion is printed and that server item is skipped.
            if (useGenericConverter()) {
                try {
                    @SuppressWarnings("unchecked")
                    D temp = (D) converter.convertGeneric(serverItem);
                    item = temp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    @SuppressWarnings("unchecked")
                    D temp = (D) converter.convert(serverItem);
                    item = temp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (item != null) {
                if (item instanceof FileEntry) {
                    // Dropbox sync state is checked before Google Drive, so an item with both
                    // shows only the Dropbox state.
                    if (isDropboxSync(serverItem)) {
                        ((FileEntry) item).updateTaskState(serverItem.getDropboxSync(), "Sync with Dropbox");
                    } else if (isGoogleDriveSync(serverItem)) {
                        ((FileEntry) item).updateTaskState(serverItem.getGoogleDriveSync(), "Sync with Google Drive");
                    }
                }
                // Here i counts server items, so an item dropped by conversion leaves a gap in
                // positions. Numbering starts after the items already held, or at 0 for a local
                // source, whose list is replaced by this response.
                item.setPosition((converter instanceof LocalFileSource ? 0 : this.items.size()) + i);
                // Set only for large lists sorted by the ALPHA field.
                item.setFavorite(isLargeList() && getRequest().getSort() != null && getRequest().getSort().getField() == SortField.ALPHA);
	            // Local directories always start unchecked; every other item follows
	            // selectedByDefault.
	            if (item instanceof FileEntry && ((FileEntry) item).isLocalPath() && ((FileEntry) item).isDirectory()) {
		            item.setChecked(false);
	            } else {
		            item.setChecked(selectedByDefault);
	            }
                if (item instanceof FileEntry) {
                    // These flags only accumulate here; nothing in this class resets them.
                    hasDropboxSync |= isDropboxSync(serverItem);

                    hasGoogleDriveSync |= isGoogleDriveSync(serverItem);
                }
                items.add(item);
            }
        }
        stopTiming("Json Parser Timing", this.getClass().getSimpleName(), null);
        return items;
    }
}
