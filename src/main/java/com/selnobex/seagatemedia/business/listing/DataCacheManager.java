/*
 * Keeps one filter list adapter per media type and argument set, so a filtered view can replay
 * items already fetched instead of reloading them. refresh finds the adapter by a key built from
 * the filter data type and the arguments' text. It then either replays the cached items, clears
 * and reloads the adapter, or creates, registers and loads a new one. Each cache entry listens to
 * its adapter and forwards every item update to the UI state controller. Whether that update goes
 * out as filter categories or as category details depends on the parent category.
 */
package com.selnobex.seagatemedia.business.listing;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.listing.BaseConverter;
import com.selnobex.seagatemedia.data.listing.ContentListener;
import com.selnobex.seagatemedia.data.listing.ListAdapterFactory;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.ui.enums.MetadataFilter;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.FiltersArguments;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.util.MediaCategoryMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataCacheManager {

    /** The cache. */
    private Map<String, ListCacheEntry> cache;

    /** The business manager. */
    private BusinessManager businessManager;

    /**
     * Creates the manager.
     *
     * @param businessManager the business manager
     */
    public DataCacheManager(BusinessManager businessManager) {
        super();
        cache = new ConcurrentHashMap<String, ListCacheEntry>();
        this.businessManager = businessManager;
    }

    /**
     * Refresh the data.
     *
     * @param args the filter arguments
     * @param reset the reset data
     * @param forceReset the force reset data
     */
    public void refresh(ContentArguments args, boolean reset, boolean forceReset) {
        // args must be a non-null FiltersArguments. Any other subtype throws ClassCastException
        // here, and null fails on the next line.
        FiltersArguments filtersArgs = (FiltersArguments) args;
        String key = buildCacheKey(filtersArgs.getFilterDataType(), args);
        BaseConverter data = null;
        ListCacheEntry entry = cache.get(key);

        // Reset evicts an entry only when its host has no request. An entry that has a request
        // survives and goes through the reuse rules below.
        if (reset && entry != null) {
            if (entry.data.getHost().getRequest() == null) {
                cache.remove(key);
                entry = null;
            }
        }
        // The match ignores case, so "DISABLE_DATA_CACHE_ARG" also makes mustRefresh stay true for
        // an existing entry.
        boolean disabledCache = (args != null && args.getStringCacheArgument() != null && args
                .getStringCacheArgument().equalsIgnoreCase("disable_data_cache_arg"));

        if (entry != null) {
            data = entry.data;
            boolean mustRefresh = true;

            if (!disabledCache && entry.data.getHost().isCacheValid()) {
                mustRefresh = false;
            }
            boolean dataExists = data.getHost().getItems().size() > 0;
            // forceReset with items replays those items even when the cache is invalid. A valid
            // cache with items also replays. Otherwise the list is cleared and loaded, with
            // caching switched off first only when mustRefresh is true, so a valid but empty entry
            // reloads with caching still on.
            if (forceReset && dataExists) {
                data.getHost().deliverCachedItems();
            } else if (!mustRefresh && dataExists) {
                data.getHost().deliverCachedItems();
            } else {
                if (mustRefresh) {
                    data.getHost().setCacheEnabled(false);
                }
                data.getHost().clear();
                data.getHost().load();
            }
        } else {
            data = ListAdapterFactory.createFilterAdapter(filtersArgs.getParentCategoryType(), args);
            if (disabledCache) {
                data.getHost().setCacheEnabled(false);
            }
            // Constructing the entry registers it as the adapter's content listener before load is
            // called, so the items from that load are delivered through it.
            ListCacheEntry listEntry = new ListCacheEntry(data, filtersArgs.getFilterDataType());
            cache.put(key, listEntry);
            data.getHost().load();
        }
    }

    /**
     * Gets the CacheKey.
     *
     * @param key the key
     * @param args the args
     * @return the CacheKey
     */
    private String buildCacheKey(MediaType key, ContentArguments args) {
        // Keys are the type, an underscore and args.toString(). Arguments with the same text
        // therefore share one entry, and null args give the type followed by a lone underscore.
        String suffix = args != null ? args.toString() : "";
        return key + "_" + suffix;
    }

    /**
     * Gets the Cachedata.
     *
     * @param key the key
     * @param args the args
     * @return the Cachedata
     */
    public BaseConverter getCachedData(MediaType key, ContentArguments args) {
        // This must be called with the same filter data type that refresh used, otherwise the key
        // differs and null is returned.
        String cacheKey = buildCacheKey(key, args);
        ListCacheEntry entry = cache.get(cacheKey);
        if (entry != null) {
            return entry.data;
        }
        return null;
    }

    /**
     * Registers itself with its adapter and relays loaded items to the UI state controller, under
     * the UI category mapped from the stored media type.
     */
    private class ListCacheEntry implements ContentListener {

        /** The data. */
        private BaseConverter data;

        /** The key. */
        private MediaType key;

        /**
         * Instantiates a new list cache entry.
         *
         * @param data the cached data
         * @param key the media type
         */
        private ListCacheEntry(BaseConverter data, MediaType key) {
            super();
            this.data = data;
            this.data.getHost().setContentListener(this);
            this.key = key;
        }

        /*
         * (non-Javadoc)
         * @see com.selnobex.seagatemedia.data.listing.ContentListener#onItemsUpdated(com.selnobex.seagatemedia.uicommon.
         * LoadInfo)
         */
        @Override
        public void onItemsUpdated(LoadInfo loadInfo) {
            // Make a copy of the data.
            List<FileEntry> data = new ArrayList<FileEntry>();
            // The snapshot is taken at callback time, so later changes to the host's list do not
            // alter what is handed to the controller.
            data.addAll(this.data.getHost().getItems());

            // The batch source must be FiltersArguments and the host must be an ItemListPresenter,
            // or the casts throw ClassCastException.
            MetadataFilter fileterData = ((FiltersArguments) loadInfo.getBatchSource()).getParentCategoryType();
            ContentListType uiCategory = MediaCategoryMapper.toUiCategory(key);
            ItemListPresenter presenter = (ItemListPresenter) this.data.getHost();
            if (fileterData == MetadataFilter.FILTER_CATEGORY_TYPE_ALL) {
                businessManager.uiStateController.updateFilterCategories((List) data, uiCategory, presenter.getListContext(), loadInfo);
            } else {
                businessManager.uiStateController.updateFilterCategoryDetails((List) data, uiCategory, presenter.getListContext(), loadInfo);
            }
        }

        /*
         * (non-Javadoc)
         * @see com.selnobex.seagatemedia.data.listing.ContentListener#onItemSelected(com.selnobex.seagatemedia.uicommon.
         * Direction)
         */
        @Override
        public void onItemSelected(Direction direction) {

        }
    }
}
