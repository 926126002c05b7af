/*
 * Gson-mapped check values for one moment date: the date string plus two opaque strings for the
 * top-items set and the details set. The class extends ServerItem only to share its common fields.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

public class ServerMomentChecksum extends ServerItem {

    @SerializedName("date")
    private String date;
    @SerializedName("momentsTopItemsCheckValue")
    private String momentsTopItemsCheckValue;
    @SerializedName("momentDetailsCheckValue")
    private String momentDetailsCheckValue;

    public String getDate() {
        return date;
    }

    public String getMomentDetailsCheckValue() {
        return momentDetailsCheckValue;
    }

    public String getMomentsTopItemsCheckValue() {
        return momentsTopItemsCheckValue;
    }
}
