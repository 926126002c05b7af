package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterItem;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.listing.config.BrowseConfig;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaItem;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * A converter to convert a server object into an application object.
 *
 * @param <D>
 *            UI object.
 * @param <S>
 *            Server object.
 * @param <L>
 *            Load configuration.
 */
public abstract class BaseConverter<D extends com.selnobex.seagatemedia.uicommon.model.MediaItem, S extends ServerItem, L extends BrowseConfig> {

    /**
     * Configuration passed in at construction. It is never replaced afterwards.
     */
    private L host;
    /**
     * Looked up at field initialisation, so BusinessManager must be registered in ServiceLocator
     * before any converter is built.
     */
    protected final BusinessManager businessManager = ServiceLocator
            .get(BusinessManager.class);
    private String cachedBaseUrl;

    /**
     * Create a converter given the load configuration.
     *
     * @param host the load configuration.
     */
    @SuppressWarnings("unchecked")
    public BaseConverter(L host) {
        this.host = host;
        // Registers this converter with its configuration. Subclasses call super first and only
        // then set the request, so the configuration already knows its converter when the request
        // arrives.
        this.host.setConverter(this);
    }

    // ============================================================================
    // Abstract methods.
    // ============================================================================
    /**
     * Create a loader for this converter.
     *
     * @param filter the load parameter.
     * @param offset the offset of the item to load.
     * @param limit the upper bound of number of items to load.
     * @return network task.
     */
    public abstract NetworkTask loadPage(LoadParams filter, int offset,
            int limit);

    // ============================================================================
    // Non-abstract methods.
    // ============================================================================
    /**
     * Convert a Server type object into UI type object.
     *
     * @param object
     *            the Server object.
     * @return the converted UI object, or null if this converter can't convert
     *         the given Server object.
     */
    @SuppressWarnings("unchecked")
    public D convert(S object) {
        // The base converts nothing and returns null for every object. Subclasses override this.
        return null;
    }

    /**
     * Get the request associated with this converter.
     *
     * @return request.
     */
    public L getHost() {
        return host;
    }

    /**
     * Get the server base url, cached after the first call.
     *
     * @return base url.
     */
    public String getBaseUrl() {
        // Fetched once per converter instance. A later change of server url is not seen by this
        // converter. A null result is fetched again on the next call.
        if (cachedBaseUrl == null) {
            cachedBaseUrl = businessManager.sourceHelper.getServerUrl();
        }
        return cachedBaseUrl;
    }

    /**
     * Build the server filter categories from the selected items of the given groups.
     *
     * @param groups the filter groups.
     * @return one category per group.
     */
    public List<ServerFilterCategory> buildFilterCategories(
            List<MediaGroup> groups) {
        List<ServerFilterCategory> categories = new ArrayList<ServerFilterCategory>();
        // One category is added per group even when none of its items is selected; such a category
        // gets an empty item list.
        for (MediaGroup group : groups) {
            ServerFilterCategory category = new ServerFilterCategory();
            category.setCategory(group.getName());
            category.setCategoryId(group.getUiCategory().getKey());

            // Only selected items are added to this category
            List<ServerFilterItem> items = new ArrayList<ServerFilterItem>();
            for (MediaItem item : group.getItems()) {
                // Only selected items pass, so the flag set on filterItem is always true.
                if (item.isSelected()) {
                    ServerFilterItem filterItem = new ServerFilterItem();
                    filterItem.setItem(item.getName());
                    filterItem.setSelected(item.isSelected());
                    items.add(filterItem);
                }
            }
            category.setServerFilterItems(items);
            categories.add(category);
        }
        return categories;
    }

    // ============================================================================
    // Section stuff.
    // ============================================================================

    /**
     * Set the section header for the given media item, given the section header
     * for the previous media item.
     *
     * @param current current UI object.
     * @param previous previous UI object.
     */
    public void setSectionHeader(D current, D previous) {
    }

    /**
     * Convert a generic Server object into UI type object.
     *
     * @param object
     *            the Server object.
     * @return null in this base implementation.
     */
    @SuppressWarnings("unchecked")
    public D convertGeneric(ServerItem object) {
        // The base returns null for any ServerItem.
        return null;
    }

}
