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
 * Same parsing as CloudFolderResponse2: "items" goes into folders, and there is no count.
 */
public class CloudFolderBatchResponse extends ApiResponse {

    private ArrayList<CloudFolder> folders = new ArrayList<>();

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            ac data = getData(json);
            if (data != null) {
                // addAll appends, so folders grows if parseResponse runs more than once on this
                // instance.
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
     * Hands out the live list, not a copy.
     */
    public ArrayList<CloudFolder> getFolders() {
        return folders;
    }

}
