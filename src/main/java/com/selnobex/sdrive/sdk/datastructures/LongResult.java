package com.selnobex.sdrive.sdk.datastructures;

/**
 * Used for returning long values from JNI functions
 *
 */
public class LongResult {

    private long data;

    public long getData() {
        return data;
    }

    // Only used by JNI
    @SuppressWarnings("unused")
    private void setData(long data) {
        this.data = data;
    }

}
