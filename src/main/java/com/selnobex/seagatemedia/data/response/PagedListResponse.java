/*
 * Base for list replies: holds a count and a list of ServerItem subtypes that subclasses fill,
 * along with label and summary fields.
 */
package com.selnobex.seagatemedia.data.response;

import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListResponse<E extends ServerItem> extends ApiResponse {

    protected int count;
    protected String label;
    protected String summary;
    /**
     * Created once per instance; subclasses append to it.
     */
    protected List<E> items = new ArrayList<E>();

    public int getCount() {
        return count;
    }

    public List<E> getItems() {
        return items;
    }
}
