package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One value of a filter category; selected is the user's choice, not on the wire.
 */
public class ServerFilterItem extends ServerItem implements Serializable {

    @SerializedName("item")
    private String item;
    private boolean selected;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
