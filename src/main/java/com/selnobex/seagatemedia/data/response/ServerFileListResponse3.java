/*
 * Parses a paged file listing in which folders and other files arrive in separate arrays, with
 * optional partition handling chosen at construction. parseResponse passes a successful reply's
 * data to parseData, which expects an items object holding folder and other arrays.
 * parseOtherFiles and parseFolderFiles instead take a data object whose items is a single array of
 * one kind. Every folder goes through toFolderFiles, which flags it, sets partition flags when
 * partitioned is true, fills a missing name from its URL and may reorder the list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Response of files list under folder http response.
 */
public class ServerFileListResponse3 extends PagedListResponse<ServerFile> {

    /** Whether support partition or not. */
    private boolean partitioned = false;

    /**
     * Constructor.
     */
    public ServerFileListResponse3() {
        // Without an argument, partition handling is off, so no folder is marked primary or
        // private here.
        this(false);
    }

    public ServerFileListResponse3(boolean supportingPartition) {
        partitioned = supportingPartition;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            parseData(getData(response));
        }
    }

    /**
     * Parse server files list response.
     *
     * @param dataObj
     *            server data.
     */
    public void parseData(JsonObject dataObj) {
        if (dataObj != null) {
            if (dataObj.has("count")) {
                count = dataObj.getAsJsonPrimitive("count").getAsInt();
            }
            if (dataObj.has("items")) {
                JsonObject items = dataObj.getAsJsonObject("items");
                if (items.has("folder")) {
                    this.items.addAll(toFolderFiles(items.getAsJsonArray("folder")));
                }
                if (items.has("other")) {
                    this.items.addAll(toServerFiles(items.getAsJsonArray("other")));
                }
            }
        }
    }

    /**
     * Each parse method appends to items and overwrites count, so mixing calls accumulates entries
     * from several replies.
     */
    public void parseOtherFiles(JsonObject dataObj) {
        if (dataObj != null) {
            if (dataObj.has("count")) {
                count = dataObj.getAsJsonPrimitive("count").getAsInt();
            }

            if (dataObj.has("items")) {
                items.addAll(toServerFiles(dataObj.getAsJsonArray("items")));
            }
        }
    }

    public void parseFolderFiles(JsonObject dataObj) {
        if (dataObj != null) {
            if (dataObj.has("count")) {
                count = dataObj.getAsJsonPrimitive("count").getAsInt();
            }

            if (dataObj.has("items")) {
                items.addAll(toFolderFiles(dataObj.getAsJsonArray("items")));
            }
        }
    }

    private List<ServerFile> toFolderFiles(JsonArray d) {
        List<ServerFile> folders = new ArrayList<ServerFile>();
        if (d != null) {
            Gson gson = new Gson();
            ServerFile[] others = gson.fromJson(d, ServerFile[].class);
            folders = Arrays.asList(others);

            for (ServerFile folder : folders) {
                folder.setFolder(true);

                // With partitioning on and a known part type, the type decides the flags: PRIMARY
                // sets primary, PRIVATE sets private and OTHER clears both. Any other value
                // reaches the default case and changes nothing.
                if (partitioned && folder.getPartType() != null) {
                    switch (folder.getPartType()) {
                        case PRIMARY:
                            folder.setPrimaryPartition(true);
                            break;
                        case PRIVATE:
                            folder.setPrivateFolderPartition(true);
                            break;
                        case OTHER:
                            folder.setPrimaryPartition(false);
                            folder.setPrivateFolderPartition(false);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Without a part type, or with partitioning off, only the private flag is set,
                    // and it is true only when partitioned holds and MediaUtils2.isPartitionedFile
                    // agrees.
                    folder.setPrivateFolderPartition(partitioned && MediaUtils2.isPartitionedFile(folder));
                }

                String url = folder.getUrl();
                // A missing name is taken from after the last slash: the URL /shares/Public yields
                // Public. A URL with no slash is used whole, because lastIndexOf returns -1, and a
                // trailing slash yields an empty name.
                if (folder.getName() == null && url != null) {
                    int pos = url.lastIndexOf("/");
                    String name = url.substring(pos + 1, url.length());
                    folder.setName(name);
                }
            }

            // Sorting happens before the first-element step below, so after a sort, whichever
            // folder lands first is the one marked primary.
            if (partitioned && FirmwareManager.isCumulus()) {
                MediaUtils2.sortByPartition(folders);
            }

            if (partitioned && folders.size() > 0) {
                folders.get(0).setPrimaryPartition(true);
            }
        }

        return folders;
    }

    private List<ServerFile> toServerFiles(JsonArray d) {
        ServerFile[] others = new ServerFile[] {};

        if (d != null) {
            Gson gson = new Gson();
            others = gson.fromJson(d, ServerFile[].class);
        }

        return Arrays.asList(others);
    }

}
