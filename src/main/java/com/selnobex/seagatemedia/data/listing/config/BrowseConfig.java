package com.selnobex.seagatemedia.data.listing.config;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.listing.BaseConverter;
import com.selnobex.seagatemedia.data.listing.ContentListener;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.List;

/**
 * The load configuration of a list (the presenters extend it): the query, the converter that
 * turns the server's items into the list's items, the items loaded so far and their cache. The
 * browse caches drive a list through these members.
 */
public abstract class BrowseConfig {
    /**
     * Set by the converter's constructor, which registers itself here.
     */
    protected BaseConverter converter;

    public void setConverter(BaseConverter converter) {
        this.converter = converter;
    }

    public abstract LoadParams getRequest();

    public abstract void setRequest(LoadParams request);

    public abstract List getItems();

    public abstract void load();

    public abstract void loadMore(Direction direction);

    public abstract void reload();

    public abstract void reset();

    public abstract void clear();

    public abstract boolean isCacheValid();

    public abstract void deliverCachedItems();

    public abstract void setCacheEnabled(boolean enabled);

    public abstract void setUseCache(boolean useCache);

    public abstract void setForceReload(boolean forceReload);

    public abstract void setContentListener(ContentListener listener);

    public abstract SortOrder getSortOrder();

    public abstract void setSortOrder(SortOrder sortOrder);

    /** The total number of items the list has on the drive. */
    public abstract int getListContext();

    public abstract void setSelectAll(boolean selectAll);

    public abstract void setArguments(ContentArguments arguments);

    public abstract ContentArguments getContentArguments();

    public abstract boolean isSectioned();

    public abstract void setSectionsEnabled(boolean enabled);
}
