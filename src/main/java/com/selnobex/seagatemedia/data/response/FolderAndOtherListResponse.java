package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  Response to retrieve a list of folders and other files.
 */
public class FolderAndOtherListResponse extends PagedListResponse<ServerFile> {

    @Override
    public void parseResponse(ac response) {
        super.parseResponse(response);

        if (isSuccess()) {
            ac dataObj = getData(response);
            if (dataObj != null) {
                if (dataObj.a("count")) {
                    // count is kept as the server sent it and need not equal the number of entries
                    // parsed.
                    count = dataObj.c("count").i();
                }
                // Folders are added before other files, so items lists every folder first;
                // OtherAndFolderListResponse uses the reverse order.
                if (dataObj.a("items")) {
                    ac items = dataObj.e("items");
                    if (items.a("folder")) {
                        this.items.addAll(parseFolders(items.d("folder")));
                    }
                    if (items.a("other")) {
                        this.items.addAll(parseOthers(items.d("other")));
                    }
                }
            }
        }
    }

    private List<ServerFile> parseFolders(s d) {
        List<ServerFile> folders = new ArrayList<ServerFile>();
        n gson = new n();

        // Each entry is converted on its own so that it can be flagged as a folder.
        for (int i = 0; i < d.a(); i++) {
            ServerFile file = gson.a(d.a(i), ServerFile.class);
            file.setFolder(true);
            folders.add(file);
        }

        return folders;
    }

    private List<ServerFile> parseOthers(s d) {
        ServerFile[] others = new ServerFile[] {};
        if (d != null) {
            n gson = new n();
            others = gson.a(d, ServerFile[].class);
        }

        return Arrays.asList(others);
    }
}
