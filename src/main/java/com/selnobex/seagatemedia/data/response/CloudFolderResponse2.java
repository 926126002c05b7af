/*
 * Decodes a folder reply. The base class parses the status first, and a successful reply's data
 * "items" array is then mapped by Gson into CloudFolder beans held in folders.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.CloudFolder;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudFolderResponse2 extends ApiResponse {

    private ArrayList<CloudFolder> folders = new ArrayList<>();

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                // "items" is read with no data.has(...) guard here, unlike the paged responses;
                // folders accumulates across calls.
                folders.addAll(toFolderList(data.getAsJsonArray("items")));
            }

        }

    }

    private List<CloudFolder> toFolderList(JsonArray jsonArray) {
        CloudFolder[] array = {};

        if (jsonArray != null) {
            array = new Gson().fromJson(jsonArray, CloudFolder[].class);

        }
        // Arrays.asList wraps the Gson result as a fixed-size view. addAll in parseResponse copies
        // its elements, so folders itself stays growable.
        return Arrays.asList(array);

    }

    public ArrayList<CloudFolder> getFolders() {
        return folders;
    }
}
