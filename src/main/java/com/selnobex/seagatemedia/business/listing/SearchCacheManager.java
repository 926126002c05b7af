/*
 * Caches list adapters for content categories. Search and advanced-search adapters are stored in
 * the same map under the category-and-arguments key plus a suffix. load reuses, reloads or creates
 * the plain adapter for a category, and drops every search entry whenever it reuses an existing
 * one. search and advancedSearch create or reuse a suffixed adapter and apply the query to it.
 * Each entry listens to its adapter and, for local external listings, puts a storage-directory
 * item in front when it is missing. It then passes the items to the transfer manager and to the UI
 * state controller.
 */
package com.selnobex.seagatemedia.business.listing;

import android.os.Build;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.beans.LocalFile;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.listing.BaseConverter;
import com.selnobex.seagatemedia.data.listing.ContentListener;
import com.selnobex.seagatemedia.data.listing.ListAdapterFactory;
import com.selnobex.seagatemedia.data.listing.LocalFileSource;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchCacheManager {

    /** The cache. */
    private Map<String, SearchCacheEntry> cache;

    /** The business manager. */
    private BusinessManager businessManager;

    /**
     * Creates the manager.
     *
     */
    public SearchCacheManager(BusinessManager businessManager) {
        super();
        cache = new ConcurrentHashMap<String, SearchCacheEntry>();
        this.businessManager = businessManager;
    }

    /**
     * Load.
     *
     * @param key4Uicallback main categoryType used by the ui
     * @param sortOrder order in which data will be returned back
     * @param args args passed for the request.
     * @param reset drops the cached entry when its request is missing or filtered by letter
     * @param active reuses the cached data when the sort order matches
     */
    public void load(ContentListType key4Uicallback, SortOrder sortOrder, ContentArguments args, boolean reset,
            boolean active) {
        String key = buildCacheKey(key4Uicallback, args);
        BaseConverter data = null;
        SearchCacheEntry entry = cache.get(key);
        // && binds tighter than ||, so reset evicts the entry when it has no request, or when its
        // filter carries a letter in extra as configureQuery sets it. Other entries survive reset.
        if (reset && entry != null) {
            LoadParams params = entry.data.getHost().getRequest();
            if (params == null || params.getFilter() != null && params.getFilter().extra != null) {
                cache.remove(key);
                entry = null;
            }
        }

        boolean disabledCache = (args != null && args.getStringCacheArgument() != null && args
                .getStringCacheArgument().equalsIgnoreCase("disable_data_cache_arg"));

        if (entry != null) {
            data = entry.data;
            boolean mustRefresh = true;

            if (!disabledCache && entry.data.getHost().isCacheValid()) {
                mustRefresh = false;
            }
            // This is an identity comparison. A cached list whose sort differs is never replayed,
            // only reloaded in the requested order.
            boolean currentSort = entry.data.getHost().getSortOrder() == sortOrder;
            boolean dataExists = data.getHost().getItems().size() > 0;

            /* need to rebuild the list as the sort order is not compatible. */
            if (active && currentSort && dataExists) {
                data.getHost().deliverCachedItems();
            } else if (!mustRefresh && currentSort && dataExists) {
                data.getHost().deliverCachedItems();
            } else {
                if (mustRefresh) {
                    data.getHost().setCacheEnabled(false);
                }
                reloadWithSort(data, sortOrder);
            }

            // if this is a refresh, we will invalidate all search results.
            for (String otherKey : cache.keySet()) {
                if (otherKey.contains("search") || otherKey.contains("advance_search")) {
                    cache.remove(otherKey);
                }
            }
        } else {
            data = ListAdapterFactory.createAdapter(key4Uicallback, args);
            if (disabledCache) {
                data.getHost().setCacheEnabled(false);
            }

            // The entry becomes the adapter's content listener before either load below, so the
            // items from that load reach onItemsUpdated.
            SearchCacheEntry listEntry = new SearchCacheEntry(data, key4Uicallback);
            cache.put(key, listEntry);

            // even for first time load, apply sort if able to
            if (sortOrder != null) {
                reloadWithSort(data, sortOrder);
            } else {
                data.getHost().load();
            }
        }
    }

    private String buildCacheKey(ContentListType zCategory, ContentArguments args) {
        // Example: category C with args printing "p" gives "C_p". Search entries append "search"
        // ("C_psearch"), and advanced entries append "advance_search" plus the media type
        // ("C_padvance_searchM").
        String key = zCategory + "_" + (args != null ? args.toString() : "");
        return key;
    }

    /**
     * This returns only the plain entry created by load. Search entries need getSearchData or
     * getAdvancedSearchData, which add their suffix.
     */
    public BaseConverter getCachedData(ContentListType zCategory, ContentArguments args) {
        String key = buildCacheKey(zCategory, args);
        SearchCacheEntry entry = cache.get(key);
        if (entry != null) {
            return entry.data;
        }
        return null;
    }

    public BaseConverter getSearchData(ContentListType zCategory, ContentArguments args) {
        String searchSuffix = "search";
        String key = buildCacheKey(zCategory, args) + searchSuffix;
        SearchCacheEntry entry = cache.get(key);
        if (entry != null) {
            return entry.data;
        }
        return null;
    }

    public BaseConverter getAdvancedSearchData(ContentType mediaType, ContentListType zCategory, ContentArguments args) {
        String searchSuffix = "advance_search" + mediaType;
        String key = buildCacheKey(zCategory, args) + searchSuffix;
        SearchCacheEntry entry = cache.get(key);
        if (entry != null) {
            return entry.data;
        }
        return null;
    }

    /**
     * An existing search entry only gets the new input applied and keeps its current sort;
     * sortOrder is used only when the entry is created.
     */
    public void search(ContentListType zCategory, SortOrder sortOrder, ContentArguments args, String searchInput) {
        String searchSuffix = "search";
        String key = buildCacheKey(zCategory, args) + searchSuffix;

        SearchCacheEntry entry = cache.get(key);
        if (entry != null) {
            ItemListPresenter searchData = (ItemListPresenter) entry.data.getHost();
            searchData.applySearch(searchInput);
        } else {
            BaseConverter data = ListAdapterFactory.createAdapter(zCategory, args);
            if (sortOrder != null) {
                // With a null sortOrder the new adapter is not loaded here, and only applySearch
                // acts on it.
                reloadWithSort(data, sortOrder);
            }
            SearchCacheEntry listEntry = new SearchCacheEntry(data, zCategory);
            cache.put(key, listEntry);

            ItemListPresenter searchData = (ItemListPresenter) data.getHost();
            searchData.applySearch(searchInput);
        }

    }

    public void advancedSearch(ContentType mediaType, ContentListType zCategory, SortOrder sortOrder,
            ContentArguments args, String searchFilter, boolean isNewFilter, SearchScope mode) {

        // invalidate prior filter cache.
        if (isNewFilter) {
            // A new filter drops advanced entries for every media type, this key included. The
            // reuse branch below therefore runs only when isNewFilter is false.
            for (String otherKey : cache.keySet()) {
                if (otherKey.contains("advance_search")) {
                    cache.remove(otherKey);
                }
            }
        }

        String searchSuffix = "advance_search" + mediaType;
        String key = buildCacheKey(zCategory, args) + searchSuffix;

        SearchCacheEntry entry = cache.get(key);
        if (entry != null) {
            ItemListPresenter searchData = (ItemListPresenter) entry.data.getHost();
            searchData.applySearchWithFilter(searchFilter, isNewFilter, mode);
        } else {
            BaseConverter data = ListAdapterFactory.createAdapter(zCategory, args);
            SearchCacheEntry listEntry = new SearchCacheEntry(data, zCategory);
            cache.put(key, listEntry);

            ItemListPresenter searchData = (ItemListPresenter) data.getHost();
            // A newly created adapter always receives true, whatever isNewFilter was.
            searchData.applySearchWithFilter(searchFilter, true, mode);
        }
    }

    public void clear() {
        // This empties the map of plain and search entries alike, so later load and search calls
        // create new adapters.
        cache.clear();
    }

    public void refreshData(BaseConverter data) {
        data.getHost().clear();
        // The items are cleared first, then reload is called rather than load; the cache map is
        // left untouched.
        data.getHost().reload();
    }

    public void reloadWithSort(BaseConverter data, SortOrder sortOrder) {
        // The sort is set before clear and load, so the fresh load fetches in the new order.
        data.getHost().setSortOrder(sortOrder);
        data.getHost().clear();
        data.getHost().load();
    }

    public void configureQuery(BaseConverter data, String byLetter, SortOrder sortOrder, boolean flagResetList,
            boolean flagPreFetchAll) {

        // The host must be an ItemListPresenter whose request and filter are non-null, because the
        // letter is written into request.getFilter().
        ItemListPresenter presenter = (ItemListPresenter) data.getHost();

        presenter.resetQuery();

        presenter.setSortOrder(sortOrder);

        // Either flag forces a full reload and discards byLetter. With flagResetList true and "B"
        // given, extra becomes null and reload runs; with both flags false, "B" is stored and load
        // runs.
        boolean mustRefresh = flagResetList || flagPreFetchAll;
        if (mustRefresh) {
            byLetter = null;
        }

        presenter.setPendingLetter(byLetter);
        presenter.setPrefetchBehind(flagResetList);
        presenter.setPrefetchAhead(flagPreFetchAll);
        presenter.setRefreshRequired(mustRefresh);

        LoadParams request = presenter.getRequest();
        // The letter goes into the object returned by copy(), which then replaces the request
        // through setRequest. A non-null extra later makes load with reset evict this adapter's
        // entry.
        request = request.copy();
        request.getFilter().extra = byLetter;
        presenter.setRequest(request);

        if (mustRefresh) {
            presenter.reload();
        } else {
            presenter.load();
        }
    }

    /**
     * Listener for one cached adapter. key holds the UI category that is reported with each
     * update.
     */
    private class SearchCacheEntry implements ContentListener {

        /** The data. */
        private BaseConverter data;

        /** The key. */
        private ContentListType key;

        private SearchCacheEntry(BaseConverter data, ContentListType key) {
            super();
            this.data = data;
            this.data.getHost().setContentListener(this);
            this.key = key;
        }

        @Override
        public void onItemsUpdated(LoadInfo loadInfo) {
            List<FileEntry> searchList = new ArrayList<FileEntry>();
            List<FileEntry> data = new ArrayList<FileEntry>();
            data.addAll(this.data.getHost().getItems());
            // appendLocalFile returns at most the one storage-directory item, and the host's items
            // are appended after it, so that item comes first.
            searchList = appendLocalFile(data);
            searchList.addAll(this.data.getHost().getItems());
            // The combined list goes to the transfer manager first, then to either the
            // moments-play update or the regular loaded-items update of the UI controller.
            businessManager.transferManager.refreshTaskHolders(searchList);

            if (loadInfo.isMomentsSectionPlay()) {

                businessManager.uiStateController
                        .updateMomentsPlayItems(searchList, this.data.getHost().getListContext(), this.key, loadInfo);

            } else {

                businessManager.uiStateController
                        .updateLoadedItems(searchList, this.data.getHost().getListContext(), this.key, loadInfo);

            }

        }

        /**
         * Adds the storage directory entry when the listed path is on external storage and the entry is not
         * already listed.
         *
         * @param data the data
         */
        private List<FileEntry> appendLocalFile(List<FileEntry> data) {
            List<FileEntry> result = new ArrayList<>();
            // KITKAT is API level 19; on older releases no item is ever added.
            final boolean localFileOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            // All conditions must hold: the adapter is a LocalFileSource, it is not selectable,
            // and its request's filter path is on external storage. The path check needs a
            // non-null request and filter.
            if (localFileOn && this.data instanceof LocalFileSource && !((LocalFileSource) this.data).isSelectable()
                    && MediaUtils2.isOnExternalStorage(this.data.getHost().getRequest().getFilter().path)) {
                String storagePath = MediaUtils2.getStorageDir();
                boolean isAdded = false;
                // Only directory entries count, so a plain file whose path equals the storage
                // directory does not prevent the item from being added.
                for (FileEntry file : data) {
                    if (file.isDirectory()) {
                        if (storagePath != null && file.getPath().equals(storagePath)) {
                            isAdded = true;
                        }
                    }
                }
                // Example: if the storage directory S is not among the listed directories, the
                // result is one item built through toListItem and forced to be a directory. A null
                // storage path adds nothing.
                if (!isAdded) {
                    if (storagePath != null) {
                        LocalFile localFile = new LocalFile(new File(storagePath));
                        FileEntry fileEntry = ((LocalFileSource) this.data).toListItem(localFile);
                        fileEntry.setDirectory(true);
                        result.add(fileEntry);
                    }

                }
            }
            return result;
        }

        @Override
        public void onItemSelected(Direction direction) {

        }
    }
}
