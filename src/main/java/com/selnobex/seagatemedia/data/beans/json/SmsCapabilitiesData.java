package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Holds the thumbnail capability names the server reports, mapped from the capitalised key
 * ThumbnailsCapabilities.
 */
public class SmsCapabilitiesData {
    @SerializedName("ThumbnailsCapabilities")
    public String[] thumbnailsCapabilities;

    @Override
    public String toString() {
        return "SmsCapabilitiesData{" +
                "thumbnailsCapabilities=" + Arrays.toString(thumbnailsCapabilities) +
                '}';
    }
}
