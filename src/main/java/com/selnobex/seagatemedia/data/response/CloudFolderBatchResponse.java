/*
 * Turns a successful server reply into a list of CloudFolder beans. parseResponse lets the base
 * class read the status first. Gson then maps the data object's "items" array, the result is
 * appended to folders, and getFolders hands that list out.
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

public class CloudFolderBatchResponse extends ApiResponse {

    private ArrayList<CloudFolder> folders = new ArrayList<>();

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                folders.addAll(toFolderList(data.getAsJsonArray("items")));
            }

        }

    }

    private List<CloudFolder> toFolderList(JsonArray jsonArray) {
        CloudFolder[] array = {};

        if (jsonArray != null) {
            array = new Gson().fromJson(jsonArray, CloudFolder[].class);

        }
        // An absent array keeps the empty initializer, so the caller gets an empty list rather
        // than null.
        return Arrays.asList(array);

    }

    public ArrayList<CloudFolder> getFolders() {
        return folders;
    }

}
