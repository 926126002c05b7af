/*
 * Holds one page of results: the converted items T, the page index and size, the total count and
 * the key of the source they came from. It also holds a map from page index to the raw server
 * items S. Values are fixed at construction and exposed by getters. The list and map are stored
 * and returned by reference, so changes made through them are shared with whoever supplied them.
 */
package com.selnobex.seagatemedia.data.cache;

import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.uicommon.model.MediaItem;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PagedResult<T extends MediaItem, S extends ServerItem>  {

    /*
     * Items of this result
     */
    private List<T> items;

    /*
     * Index of page
     */
    private int pageIndex;
    /*
     * Number of items in each page
     */
    private int pageSize;
    /*
     * Total number of results
     */
    private int totalCount;
    
    private String sourceKey;
    
    private ConcurrentHashMap<Integer, List<S>> itemsByPage =
        new ConcurrentHashMap<Integer, List<S>>();


    /**
     * Leaves items and sourceKey null and the numbers at 0, with itemsByPage still an empty map.
     */
    public PagedResult() {
        
    }
    
    public PagedResult(List<T> items, int pageIndex, int pageSize,
            int totalCount, String sourceKey) {
        super();
        this.items = items;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.sourceKey = sourceKey;
    }
    
    public PagedResult(List<T> items, int pageIndex, int pageSize,
            int totalCount, String sourceKey, ConcurrentHashMap<Integer, List<S>> itemsByPage) {
        super();
        this.items = items;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.sourceKey = sourceKey;
        this.itemsByPage = itemsByPage;
    }

    public List<T> getItems() {
        return items;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public ConcurrentHashMap<Integer, List<S>> getItemsByPage() {
        return itemsByPage;
    }
    
    

}
