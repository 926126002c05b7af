/*
 * Gson-mapped moment entry for one date, carrying the top-items check value, two counts and the
 * list of files returned for that date.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServerMomentDateItem extends ServerItem {

    @SerializedName("date")
    private String date;
    @SerializedName("momentsTopItemsCheckValue")
    private String momentsTopItemsCheckValue;
    /**
     * Starts as an empty list, so an item made with new, or parsed from JSON without this key,
     * returns an empty list rather than null.
     */
    @SerializedName("momentItems")
    private List<ServerFile> momentItems = new ArrayList<ServerFile>();
    @SerializedName("count")
    private int count;
    @SerializedName("itemsCount")
    private int itemsCount;

    public String getDate() {
        return date;
    }

    public String getMomentsTopItemsCheckValue() {
        return momentsTopItemsCheckValue;
    }

    /**
     * Returns the live list rather than a copy, so a caller's edits change this item.
     */
    public List<ServerFile> getMomentItems() {
        return momentItems;
    }

    public int getCount() {
        return count;
    }

    public int getItemsCount() {
        return itemsCount;
    }

}
