package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Response to retrieve a list of other files and folders.
 */
public class OtherAndFolderListResponse extends PagedListResponse<ServerFile> {

    @Override
    public void parseResponse(ac response) {
        super.parseResponse(response);

        if (isSuccess()) {
            ac dataObj = getData(response);
            if (dataObj != null) {
                if (dataObj.a("count")) {
                    // count is kept as sent, not recomputed from the entries parsed.
                    count = dataObj.c("count").i();
                }
                if (dataObj.a("items")) {
                    ac items = dataObj.e("items");
                    // Other files are added before folders, the reverse of
                    // FolderAndOtherListResponse, so callers see files first.
                    if (items.a("other")) {
                        this.items.addAll(parseOthers(items.d("other")));
                    }
                    if (items.a("folder")) {
                        this.items.addAll(parseFolders(items.d("folder")));
                    }
                }
            }
        }
    }

    private List<ServerFile> parseFolders(s d) {
        List<ServerFile> folders = new ArrayList<ServerFile>();
        if (d != null) {
            n gson = new n();
            ServerFile[] others = gson.a(d, ServerFile[].class);

            folders = Arrays.asList(others);
            // Unlike the entries from parseOthers, every entry here is flagged as a folder.
            for (ServerFile folder : folders) {
                folder.setFolder(true);
            }
        }

        return folders;
    }

    private List<ServerFile> parseOthers(s d) {
        ServerFile[] others = new ServerFile[] {};

        // A null array yields an empty list.
        if (d != null) {
            n gson = new n();
            others = gson.a(d, ServerFile[].class);
        }

        return Arrays.asList(others);
    }
}
