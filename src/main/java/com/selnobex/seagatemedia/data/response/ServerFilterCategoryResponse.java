package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.ui.enums.MetadataFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Server response for ServerFilterCategory class.
 */
public class ServerFilterCategoryResponse extends PagedListResponse<ServerFilterCategory> {

    @Override
    public void parseResponse(ac json) {

        super.parseResponse(json);

        if (isSuccess()) {
            ac data = getData(json);
            if (data != null) {
                // count is taken as sent, before filtering, so it can exceed items.size() once
                // categories that are not facetable are dropped.
                if (data.a("count")) {
                    count = data.c("count").i();
                }
                if (data.a("items")) {
                    items.addAll(toFilteredCategories(data.d("items")));
                }
            }
        }

    }

    /**
     * Keeps only categories whose ID MetadataFilter.isFacetable accepts, in the order received; a
     * null array gives an empty, modifiable list.
     */
    private List<ServerFilterCategory> toFilteredCategories(s jsonArray) {
        List<ServerFilterCategory> filteredCategories = new ArrayList<>();
        if (jsonArray != null) {
            ServerFilterCategory[] array = new n().a(jsonArray, ServerFilterCategory[].class);
            for (ServerFilterCategory iterator : Arrays.asList(array)) {
                if (MetadataFilter.isFacetable(iterator.getCategoryID())) {
                    filteredCategories.add(iterator);
                }
            }
        }
        return filteredCategories;
    }
}
