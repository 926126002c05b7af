package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * A folder of a linked cloud account (getDropboxFolders); the sync mark is set by the app.
 */
public class CloudFolder {

    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    private boolean selectedForSync;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean selectedForSync() {
        return selectedForSync;
    }

    public void setSelectedForSync() {
        selectedForSync = true;
    }
}
