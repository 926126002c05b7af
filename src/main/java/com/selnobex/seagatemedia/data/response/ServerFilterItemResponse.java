package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterItem;

import java.util.Arrays;
import java.util.List;

/**
 * Server response for ServerFilterItem class.
 */
public class ServerFilterItemResponse extends PagedListResponse<ServerFilterItem> {
    private ServerFilterCategory category;

    public ServerFilterItemResponse(ServerFilterCategory category) {
        this.category = category;
    }

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            ac data = getData(json);
            if (data != null) {
                // "count" and "items" are each read only under their own data.a(...) guard; items
                // is appended to and never cleared.
                if (data.a("count")) {
                    count = data.c("count").i();
                }
                if (data.a("items")) {
                    items.addAll(toItemList(data.d("items")));
                }
            }
        }

    }

    /**
     * A null array maps to an empty fixed-size list.
     */
    private List<ServerFilterItem> toItemList(s jsonArray) {
        ServerFilterItem[] array = {};
        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerFilterItem[].class);
        }
        return Arrays.asList(array);
    }

}
