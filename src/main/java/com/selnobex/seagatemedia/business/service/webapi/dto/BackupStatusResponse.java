/*
 * Records only whether the HTTP status was 2xx and reports it through completedSuccessfully. The
 * response body is ignored.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;

public class BackupStatusResponse implements IBackupStatusResponse {

    private boolean mIsSuccess;

    public BackupStatusResponse(final IWebApiResponse webApiResponse) {
        mIsSuccess = webApiResponse.isSuccessStatusCode();
    }

    @Override
    public boolean completedSuccessfully() {
        return mIsSuccess;
    }
}
