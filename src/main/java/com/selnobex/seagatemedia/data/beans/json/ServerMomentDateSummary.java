/*
 * Gson-mapped summary of one moment date: the date, its item count and the check value for its
 * details, on top of the shared ServerItem fields.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

public class ServerMomentDateSummary extends ServerItem {

    @SerializedName("date")
    private String date;
    @SerializedName("itemsCount")
    private int itemsCount;
    @SerializedName("momentDetailsCheckValue")
    private String momentDetailsCheckValue;

    public String getDate() {
        return date;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public String getMomentDetailsCheckValue() {
        return momentDetailsCheckValue;
    }
}
