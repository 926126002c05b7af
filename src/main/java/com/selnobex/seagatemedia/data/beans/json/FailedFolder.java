package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * A folder that createFolder could not make: 1 and 2 = name exists, 3 = no space, other = failed.
 */
public class FailedFolder {

    @SerializedName("name")
    private String name;
    @SerializedName("failCode")
    private int failCode;

    public int getFailCode() {
        return failCode;
    }
}
