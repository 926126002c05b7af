package com.selnobex.seagatemedia.data.browse.config;

import android.util.Log;

import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.listing.BaseConverter;
import com.selnobex.seagatemedia.data.listing.ContentListener;
import com.selnobex.seagatemedia.data.listing.config.BrowseConfig;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state a list presenter shares with its converter: the request, the loaded items, the
 * running loader, the sort and the listener told about each batch, plus the switches that
 * converters set when they are built.
 *
 * @param <D> UI item type.
 */
public abstract class BasePresenter<D> extends BrowseConfig implements ResponseListener2<Object> {

    private static final String TAG = "BasePresenter";

    protected final Object lock = new Object();
    protected final List<D> items = new ArrayList<D>();
    protected LoadParams request;
    protected Direction direction = Direction.Forward;
    protected ContentArguments arguments;
    protected NetworkTask loader;
    protected ContentListener view;
    protected boolean resumePending;
    protected SortOrder sortOrder;
    protected SortDirection sortDirection = SortDirection.ASC;
    protected SortField sortField = SortField.ALPHA;
    protected boolean paged = true;
    protected boolean selectedByDefault;
    protected boolean hasDropboxSync;
    protected boolean hasGoogleDriveSync;

    private boolean cacheEnabled = true;
    private boolean useCache = true;
    private boolean forceReload;
    private boolean refreshRequired;
    private boolean autoLoad = true;
    private boolean showFooter = true;
    private boolean showCount = true;
    private boolean sectioned = true;
    private boolean grouped = true;
    private boolean mixedItems;
    private boolean foldersEnabled = true;
    private boolean sortEnabled = true;
    private boolean searchEnabled = true;
    private boolean searchMode;
    private final Map<String, Long> timings = new HashMap<String, Long>();

    // ============================================================================
    // Implemented by the presenter.
    // ============================================================================
    public abstract List<D> getItems();

    public abstract void load(Direction value);

    public abstract void refresh();

    public abstract void clearCache();

    public abstract void clearLetterFilter();

    public abstract boolean hasNonNumericExtra();

    public abstract int getTotalCount();

    public abstract boolean isLargeList();

    public abstract void updateViewState();

    protected abstract void loadFromCache();

    // ============================================================================
    // Loading.
    // ============================================================================
    /** The converters set their request under this name as well. */
    public void setLoadParams(LoadParams request) {
        setRequest(request);
    }

    public void load() {
        load(Direction.Forward);
    }

    public void loadInitialPage() {
        clear();
        load(Direction.Forward);
    }

    public void loadMore(Direction direction) {
        load(direction);
    }

    /** A forced reload (UI_DATA_FRAGMENT_REFRESH) skips the cached page, any other uses it. */
    public void reload() {
        if (forceReload) {
            forceReload = false;
            clearCache();
        } else {
            refresh();
        }
    }

    public void reset() {
        clear();
    }

    /** Drops the letter the list was opened at, so the next load starts from the top. */
    public void resetQuery() {
        clearLetterFilter();
        resumePending = false;
    }

    public void deliverCachedItems() {
        updateViewState();
    }

    public boolean isCacheValid() {
        return cacheEnabled && useCache && !forceReload && !refreshRequired;
    }

    public void setContentListener(ContentListener listener) {
        this.view = listener;
    }

    /** The count the list screen shows: the total reported by the drive. */
    public int getListContext() {
        return getTotalCount();
    }

    // ============================================================================
    // Sort.
    // ============================================================================
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Sets the sort and puts it into the request. DEFAULT (or null) keeps the sort the converter
     * chose.
     */
    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        if (sortOrder == null || sortOrder == SortOrder.DEFAULT) {
            return;
        }
        switch (sortOrder) {
            case TITLE_ASC: case TITLE_DESC: sortField = SortField.ALPHA; break;
            case DATE_ASC: case DATE_DESC: sortField = SortField.DATE; break;
            case SIZE_ASC: case SIZE_DESC: sortField = SortField.SIZE; break;
            case EXTENSION_ASC: case EXTENSION_DESC: sortField = SortField.EXT; break;
            case TRACK_ASC: case TRACK_DESC: sortField = SortField.TRACKNO; break;
            case DATETIME_ASC: case DATETIME_DESC: sortField = SortField.DATETIME; break;
            default: break;
        }
        sortDirection = sortOrder.name().endsWith("_DESC") ? SortDirection.DESC : SortDirection.ASC;
        if (request != null) {
            request.setSort(new SortSpec(sortDirection, sortField));
        }
    }

    // ============================================================================
    // Helpers for the presenter.
    // ============================================================================
    protected boolean isPaged() {
        return paged;
    }

    protected void startTiming(String what, String who, Object extra) {
        timings.put(what + who, System.currentTimeMillis());
    }

    protected void stopTiming(String what, String who, Object extra) {
        Long start = timings.remove(what + who);
        if (start != null) {
            Log.d(TAG, who + " " + what + ": " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    protected boolean isDropboxSync(ServerItem item) {
        return item != null && item.getDropboxSync() > 0;
    }

    protected boolean isGoogleDriveSync(ServerItem item) {
        return item != null && item.getGoogleDriveSync() > 0;
    }

    /**
     * How many letters of the A-Z bar a page of this task covers; 2 or more lets a letter filter
     * page forward and backward.
     */
    protected float getLoadRatio(Class<?> taskClass) {
        return 2.0f;
    }

    /** True when the converter converts any server item (convertGeneric) rather than one type. */
    protected boolean useGenericConverter() {
        if (converter == null) {
            return false;
        }
        try {
            return converter.getClass().getMethod("convertGeneric", ServerItem.class)
                    .getDeclaringClass() != BaseConverter.class;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    // ============================================================================
    // Switches the converters set.
    // ============================================================================
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    public void setSelectAll(boolean selectAll) {
        selectedByDefault = selectAll;
        synchronized (lock) {
            for (D item : items) {
                if (item instanceof com.selnobex.seagatemedia.uicommon.model.MediaItem) {
                    ((com.selnobex.seagatemedia.uicommon.model.MediaItem) item).setChecked(selectAll);
                }
            }
        }
    }

    public void setArguments(ContentArguments arguments) {
        this.arguments = arguments;
    }

    public void setContentArguments(ContentArguments arguments) {
        this.arguments = arguments;
    }

    public ContentArguments getContentArguments() {
        return arguments;
    }

    public ContentArguments getArguments() {
        return arguments;
    }

    public void setSectioned(boolean sectioned) {
        this.sectioned = sectioned;
    }

    public void setSectionsEnabled(boolean enabled) {
        sectioned = enabled;
    }

    public void enableSections() {
        sectioned = true;
    }

    public boolean isSectioned() {
        return sectioned;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public void setMixedItems(boolean mixedItems) {
        this.mixedItems = mixedItems;
    }

    public void setFoldersEnabled(boolean foldersEnabled) {
        this.foldersEnabled = foldersEnabled;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void setSortable(boolean sortable) {
        this.sortEnabled = sortable;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }
}
