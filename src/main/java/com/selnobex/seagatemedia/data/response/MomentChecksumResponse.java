package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerMomentChecksum;
import com.selnobex.seagatemedia.data.browse.query.MomentsCheckValue;

import java.util.Arrays;
import java.util.List;

/**
 * Paged ServerMomentChecksum list plus the dates check value sent with it.
 */
public class MomentChecksumResponse extends PagedListResponse<ServerMomentChecksum> {

    private String datesCheckValue;

    private MomentsCheckValue dataSource;

    public MomentChecksumResponse(MomentsCheckValue dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Null until a successful parse reads "momentsDatesCheckValue".
     */
    public String getDatesCheckValue() {
        return datesCheckValue;
    }

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            isMalformed(getData(json));

        }

    }

    /**
     * The check value, "count" and "items" are read independently; a failing guard leaves that
     * field as it was.
     */
    public void isMalformed(ac data) {
        if (data != null) {

            if (data.a("momentsDatesCheckValue")) {
                datesCheckValue = data.c("momentsDatesCheckValue").c();
            }

            if (data.a("count")) {
                count = data.c("count").i();
            }

            if (data.a("items")) {
                items.addAll(toChecksumList(data.d("items")));
            }

        }
    }

    /**
     * Empty fixed-size list when the array is null.
     */
    private List<ServerMomentChecksum> toChecksumList(s jsonArray) {
        ServerMomentChecksum[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerMomentChecksum[].class);

        }
        return Arrays.asList(array);
    }

}
