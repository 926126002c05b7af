/*
 * Builds a page of files and folders from a successful reply. The count is copied, then entries
 * from the items array and then from the folders array are appended to the inherited list in that
 * order. File entries are deserialized directly with Gson. Folder entries may be either full
 * objects or bare URL strings, and all of them are flagged as folders.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Response to retrieve a list of files, folders or both.
 */
public class FileItemsResponse extends PagedListResponse<ServerFile> {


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
                    items.addAll(parseItems(dataObj.getAsJsonArray("items")));
                }

                if (dataObj.has("folders")) {
                    items.addAll(parseFolders(dataObj.getAsJsonArray("folders")));
                }

            }
        }
    }

    /**
     * A null array gives an empty list; the result is a fixed-size view, which addAll copies into
     * items.
     */
    private List<ServerFile> parseItems(JsonArray d) {
        ServerFile[] serverFiles = new ServerFile[] {};

        if (d != null) {
            Gson gson = new Gson();
            serverFiles = gson.fromJson(d, ServerFile[].class);
        }

        return Arrays.asList(serverFiles);
    }

    /**
     * Retrieve folders.
     * Folders given only by their URL are built without metadata.
     */
    private List<ServerFile> parseFolders(JsonArray d) {
        List<ServerFile> files = new ArrayList<ServerFile>();

        String folderVal;

        if (d != null) {
            for (int i = 0; i < d.size(); i++) {
                // Object elements are re-serialized to JSON text for Gson, while primitive
                // elements are read as the folder URL string.
                folderVal = d.get(i).isJsonObject() ? d.get(i).toString() : d.get(i).getAsString();

                ServerFile serverFile;
                if (d.get(i).isJsonObject()) {
                    Gson gson = new Gson();
                    serverFile = gson.fromJson(folderVal, ServerFile.class);
                    serverFile.setFolder(true);
                    files.add(serverFile);
                } else {
                    serverFile = new ServerFile();
                    serverFile.setFolder(true);
                    serverFile.setUrl(folderVal);
                    // The name is the last path segment of the URL, so /shares/Photos/Trips yields
                    // Trips; all other fields keep their defaults.
                    serverFile.setName(new File(folderVal).getName());
                    files.add(serverFile);
                }

            }
        }

        return files;
    }
}
