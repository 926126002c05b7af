/*
 * Parses a successful paged reply whose items object holds other and folder arrays. Other files
 * are appended before folders, which is the reverse of FolderAndOtherListResponse, and count is
 * copied when present.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Response to retrieve a list of other files and folders.
 */
public class OtherAndFolderListResponse extends PagedListResponse<ServerFile> {

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            JsonObject dataObj = getData(response);
            if (dataObj != null) {
                if (dataObj.has("count")) {
                    count = dataObj.getAsJsonPrimitive("count").getAsInt();
                }
                if (dataObj.has("items")) {
                    // items must be a JSON object, and either of its other and folder arrays may
                    // be missing.
                    JsonObject items = dataObj.getAsJsonObject("items");
                    if (items.has("other")) {
                        this.items.addAll(parseOthers(items.getAsJsonArray("other")));
                    }
                    if (items.has("folder")) {
                        this.items.addAll(parseFolders(items.getAsJsonArray("folder")));
                    }
                }
            }
        }
    }

    /**
     * Deserializes the whole array at once and then flags every element as a folder. A null array
     * returns an empty mutable list, while a non-null one returns a fixed-size view over the Gson
     * array.
     */
    private List<ServerFile> parseFolders(JsonArray d) {
        List<ServerFile> folders = new ArrayList<ServerFile>();
        if (d != null) {
            Gson gson = new Gson();
            ServerFile[] others = gson.fromJson(d, ServerFile[].class);

            folders = Arrays.asList(others);
            for (ServerFile folder : folders) {
                folder.setFolder(true);
            }
        }

        return folders;
    }

    /**
     * A null array yields an empty list, and no folder flag is set on these entries.
     */
    private List<ServerFile> parseOthers(JsonArray d) {
        ServerFile[] others = new ServerFile[] {};

        if (d != null) {
            Gson gson = new Gson();
            others = gson.fromJson(d, ServerFile[].class);
        }

        return Arrays.asList(others);
    }
}
