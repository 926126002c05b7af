package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.FailedFolder;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FailedFolderListResponse extends ApiResponse {

    private ArrayList<FailedFolder> failedFolders;

    /**
     * The list is created here, so getFailedFolders never returns null.
     */
    public FailedFolderListResponse() {
        failedFolders = new ArrayList<>();
    }

    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            ac data = getData(responseObject);
            if (data != null) {
                // Folders are appended. A null array adds nothing, so an empty list means none
                // were parsed.
                failedFolders.addAll(parseFailedFolders(data.d("failedFolders")));
            }
        }
    }

    private List<FailedFolder> parseFailedFolders(s array) {
        FailedFolder[] folders = new FailedFolder[0];
        if (array != null) {
            folders = new n().a(array, FailedFolder[].class);
        }
        return Arrays.asList(folders);
    }

    public ArrayList<FailedFolder> getFailedFolders() {
        return failedFolders;
    }
}
