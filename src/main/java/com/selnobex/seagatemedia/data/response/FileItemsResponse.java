package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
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
                    // Plain items go in before folders, so the list holds the items entries ahead
                    // of the folders entries.
                    items.addAll(parseItems(dataObj.d("items")));
                }

                if (dataObj.a("folders")) {
                    items.addAll(parseFolders(dataObj.d("folders")));
                }

            }
        }
    }

    private List<ServerFile> parseItems(s d) {
        ServerFile[] serverFiles = new ServerFile[] {};

        if (d != null) {
            n gson = new n();
            serverFiles = gson.a(d, ServerFile[].class);
        }

        return Arrays.asList(serverFiles);
    }

    /**
     * Retrieve folders.
     * Folders given only by their URL are built without metadata.
     */
    private List<ServerFile> parseFolders(s d) {
        List<ServerFile> files = new ArrayList<ServerFile>();

        String folderVal;

        if (d != null) {
            for (int i = 0; i < d.a(); i++) {
                folderVal = d.a(i).c();

                ServerFile serverFile;
                // Entries passing this check are mapped as full objects; the rest are taken as a
                // bare folder path.
                if (d.a(i).s() != null) {
                    n gson = new n();
                    serverFile = gson.a(folderVal, ServerFile.class);
                    serverFile.setFolder(true);
                    files.add(serverFile);
                } else {
                    serverFile = new ServerFile();
                    serverFile.setFolder(true);
                    // A path-only folder gets its URL and the last path segment as its name, e.g.
                    // "/Music/Live" gives "Live", and no other metadata.
                    serverFile.setUrl(folderVal);
                    serverFile.setName(new File(folderVal).getName());
                    files.add(serverFile);
                }

            }
        }

        return files;
    }
}
