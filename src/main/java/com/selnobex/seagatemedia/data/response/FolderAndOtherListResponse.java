/*
 * Parses a successful paged reply whose items field is an object holding folder and other arrays.
 * Folders are appended before other files, each folder is flagged as a folder, and count is copied
 * when present.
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
 *  Response to retrieve a list of folders and other files.
 */
public class FolderAndOtherListResponse extends PagedListResponse<ServerFile> {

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
                    // Here items must be a JSON object rather than an array; getAsJsonObject
                    // throws a ClassCastException if the server sends an array.
                    JsonObject items = dataObj.getAsJsonObject("items");
                    if (items.has("folder")) {
                        this.items.addAll(parseFolders(items.getAsJsonArray("folder")));
                    }
                    if (items.has("other")) {
                        this.items.addAll(parseOthers(items.getAsJsonArray("other")));
                    }
                }
            }
        }
    }

    /**
     * Deserializes each element on its own and flags it as a folder, keeping the server's order.
     */
    private List<ServerFile> parseFolders(JsonArray d) {
        List<ServerFile> folders = new ArrayList<ServerFile>();
        Gson gson = new Gson();

        for (int i = 0; i < d.size(); i++) {
            ServerFile file = gson.fromJson(d.get(i), ServerFile.class);
            file.setFolder(true);
            folders.add(file);
        }

        return folders;
    }

    /**
     * Returns an empty list for a null array; no folder flag is set on these entries.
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
