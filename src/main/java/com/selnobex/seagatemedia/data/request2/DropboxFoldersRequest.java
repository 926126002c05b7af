/*
 * Fetches the Dropbox folders under a given parent with a GET and reads them into a
 * CloudFolderResponse2. The constructor stores the parent, and onBeforeExecute turns it into the
 * only query key.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.CloudFolderResponse2;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "getDropboxFolders")
public class DropboxFoldersRequest extends ApiRequest {

    /**
     * May be null, in which case no parent key is sent.
     */
    private String parent;

    public DropboxFoldersRequest(String parent) {
        super();
        this.parent = parent;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    };

    @Override
    public void onBeforeExecute() {
        // When parent is null the map stays empty, yet queryParams is still reassigned from
        // encodeParams and replaces any earlier value.
        Map<String, String> params = new TreeMap<String, String>();
        if (parent != null) {
            params.put("parent", parent);
        }
        this.queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        return (dropboxFoldersResponse());
    }

    public CloudFolderResponse2 dropboxFoldersResponse() {
        // Created on first use and shared by getResponse and dropboxFoldersResponse.
        if (mResponse == null) {
            mResponse = new CloudFolderResponse2();
        }
        return (CloudFolderResponse2) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
