package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST of the chosen filter values (form fields filters and languageID, see BaseFilterRequest)
 * for one media type; the page window, type and sort go in the query.
 */
public abstract class FilteredRequest extends BaseFilterRequest<ApiResponse> {

    private final int start;
    private final int count;
    private final MediaType type;
    private final String order;
    private final String orderBy;

    protected FilteredRequest(LoadParams params, int start, int count, MediaType type,
                              List<ServerFilterCategory> categories, String languageId) {
        this.start = start;
        this.count = count;
        this.type = type;
        this.filters = categories;
        this.languageId = languageId;
        this.order = params.getSort() != null ? params.getSort().getDirection().name() : null;
        this.orderBy = params.getSort() != null ? params.getSort().getField().name() : null;
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> query = new LinkedHashMap<>();
        if (type != null) {
            query.put("type", type.name());
        }
        query.put("start", String.valueOf(start));
        query.put("count", String.valueOf(count));
        if (order != null) {
            query.put("order", order);
            query.put("orderby", orderBy);
        }
        queryParams = encodeParams(query);
    }
}
