package com.selnobex.seagatemedia.util;

/**
 * Defaults of feature switches that apply until the user sets them.
 */
public class FeatureDefaults {

    /** Stream-and-download (v2) is on unless the user turned it off. */
    public static boolean isStreamAndDownloadV2Default() {
        return true;
    }
}
