/*
 * Reads a service ID, an item count and a folder list from the reply's data object. The "items"
 * array is deserialized with Gson into CloudFolder beans and appended to folders. No isSuccess
 * check is made, so any reply with a data object is parsed. Only the folder list is exposed
 * through a getter.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.beans.json.CloudFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Response container for folders list sync item response.
 */
public class CloudFolderResponse extends ApiResponse {

    private int serviceId;
    private int count;
    /**
     * Appended to on each parse and never cleared, so parsing twice repeats the folders.
     */
    private List<CloudFolder> folders = new ArrayList<>();

    public List<CloudFolder> getFolders() {
        return folders;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        JsonObject responseData = getData(response);
        if(responseData != null) {
            if (responseData.has("serviceID")) {
                serviceId = responseData.get("serviceID").getAsInt();
            }
            if (responseData.has("count")) {
                count = responseData.get("count").getAsInt();
            }
            if (responseData.has("items")) {
                folders.addAll(parseFolders(responseData.getAsJsonArray("items")));
            }
        }
    }

    private List<CloudFolder> parseFolders(JsonArray folders) {
        // Defaults to an empty array, so a null JSON array produces an empty list.
        CloudFolder[] folderArray = new CloudFolder[0];
        if (folders != null) {
            Gson gson = new Gson();
            folderArray = gson.fromJson(folders, CloudFolder[].class);
        }

        return Arrays.asList(folderArray);
    }
}
