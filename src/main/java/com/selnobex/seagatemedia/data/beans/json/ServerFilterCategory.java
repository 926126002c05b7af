package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A filter category of the drive (getFilterCategories) with the values that can be picked in it.
 */
public class ServerFilterCategory extends ServerItem implements Serializable {

    @SerializedName("categoryID")
    private String categoryID;
    @SerializedName("category")
    private String category;
    @SerializedName("items")
    private List<ServerFilterItem> serverFilterItems;

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryId(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<ServerFilterItem> getServerFilterItems() {
        return serverFilterItems;
    }

    public void setServerFilterItems(List<ServerFilterItem> serverFilterItems) {
        this.serverFilterItems = serverFilterItems;
    }
}
