/*
 * Builds a list of failed folders from the "failedFolders" array of a successful reply, with Gson
 * mapping each element to FailedFolder. The list is created in the constructor and only appended
 * to, so getFailedFolders never returns null.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.FailedFolder;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FailedFolderListResponse extends ApiResponse {

    private ArrayList<FailedFolder> failedFolders;

    public FailedFolderListResponse() {
        failedFolders = new ArrayList<>();
    }

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            JsonObject data = getData(responseObject);
            if (data != null) {
                // getAsJsonArray gives null when the key is absent, and parseFailedFolders turns
                // that into an empty list.
                failedFolders.addAll(parseFailedFolders(data.getAsJsonArray("failedFolders")));
            }
        }
    }

    private List<FailedFolder> parseFailedFolders(JsonArray array) {
        FailedFolder[] folders = new FailedFolder[0];
        if (array != null) {
            folders = new Gson().fromJson(array, FailedFolder[].class);
        }
        return Arrays.asList(folders);
    }

    public ArrayList<FailedFolder> getFailedFolders() {
        return failedFolders;
    }
}
