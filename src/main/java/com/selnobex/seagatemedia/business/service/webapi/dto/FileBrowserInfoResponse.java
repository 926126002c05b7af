package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.google.gson.annotations.SerializedName;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode;

/**
 * Filled by Gson from is_mobilefriendly and version. Absent keys leave the fields false and null.
 */
public class FileBrowserInfoResponse extends BaseResponse {

    @SerializedName(value = "is_mobilefriendly")
    public boolean mobileFriendly;

    @SerializedName(value = "version")
    public String version;

    /**
     * Gets the default error code to use if an error code cannot be determined
     * from the response content.
     *
     * @return null; no default error code is set
     */
    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }
}
