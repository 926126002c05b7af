/*
 * Collects ServerMomentChecksum entries into the inherited paged list together with the reply's
 * "momentsDatesCheckValue" string, which getDatesCheckValue exposes. parseResponse lets the base
 * class read the status, then hands a successful reply's data object to parseData, which sets each
 * value only when its key is present.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerMomentChecksum;
import com.selnobex.seagatemedia.data.browse.query.MomentsCheckValue;

import java.util.Arrays;
import java.util.List;

public class MomentChecksumResponse extends PagedListResponse<ServerMomentChecksum> {

    private String datesCheckValue;

    private MomentsCheckValue dataSource;

    public MomentChecksumResponse(MomentsCheckValue dataSource) {
        this.dataSource = dataSource;
    }

    public String getDatesCheckValue() {
        return datesCheckValue;
    }

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            parseData(getData(json));

        }

    }

    /**
     * Called again with another page, parseData appends items but overwrites count and
     * datesCheckValue, so the last page's values win.
     */
    public void parseData(JsonObject data) {
        if (data != null) {

            if (data.has("momentsDatesCheckValue")) {
                datesCheckValue = data.getAsJsonPrimitive("momentsDatesCheckValue").getAsString();
            }

            if (data.has("count")) {
                count = data.getAsJsonPrimitive("count").getAsInt();
            }

            if (data.has("items")) {
                items.addAll(toChecksumList(data.getAsJsonArray("items")));
            }

        }
    }

    private List<ServerMomentChecksum> toChecksumList(JsonArray jsonArray) {
        ServerMomentChecksum[] array = {};

        if (jsonArray != null) {
            // Each array element is mapped to one ServerMomentChecksum; a null array leaves the
            // empty initializer.
            array = new Gson().fromJson(jsonArray, ServerMomentChecksum[].class);

        }
        return Arrays.asList(array);
    }

}
