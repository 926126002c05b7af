package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.CloudFolder;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder list without a count; only "items" of the data object is read.
 */
public class CloudFolderResponse2 extends ApiResponse {

    private ArrayList<CloudFolder> folders = new ArrayList<>();

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            ac data = getData(json);
            if (data != null) {
                // "items" is read with no data.a(...) guard here, unlike the paged responses;
                // folders accumulates across calls.
                folders.addAll(toFolderList(data.d("items")));
            }

        }

    }

    private List<CloudFolder> toFolderList(s jsonArray) {
        CloudFolder[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, CloudFolder[].class);

        }
        return Arrays.asList(array);

    }

    /**
     * Returns the internal list itself, so changes by callers alter this response.
     */
    public ArrayList<CloudFolder> getFolders() {
        return folders;
    }
}
