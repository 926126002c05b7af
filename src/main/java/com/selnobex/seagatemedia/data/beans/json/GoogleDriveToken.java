package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token of a Google Drive sign-in, handed to the drive by authorizeCloudService.
 */
public class GoogleDriveToken {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
