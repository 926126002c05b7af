/*
 * Fetches the Dropbox sync folders with a GET that sets no query parameters and reads them into a
 * CloudFolderBatchResponse.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.CloudFolderBatchResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "getDropboxSyncFolders")
public class DropboxSyncFoldersRequest extends ApiRequest {

    @Override
    public BaseResponse getResponse() {
        return (dropboxSyncFoldersResponse());
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    };

    public CloudFolderBatchResponse dropboxSyncFoldersResponse() {
        // Created lazily once, so getResponse and dropboxSyncFoldersResponse return the same
        // object.
        if (mResponse == null) {
            mResponse = new CloudFolderBatchResponse();
        }
        return (CloudFolderBatchResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
