/*
 * Takes a snapshot of an IWebApiResponse's success flag and status code when it is built. Neither
 * value changes later when the source object changes.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode;

public class HttpStatusResponse extends BaseResponse {

    private boolean mIsSuccess;
    private int mStatusCode;

    public HttpStatusResponse(IWebApiResponse webApiResponse) {
        // Success means a status in the 2xx range, for example 204 is true and 301 is false.
        mIsSuccess = webApiResponse.isSuccessStatusCode();
        mStatusCode = webApiResponse.getStatusCode();
    }

    public boolean completedSuccessfully() {
        return mIsSuccess;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }
}
