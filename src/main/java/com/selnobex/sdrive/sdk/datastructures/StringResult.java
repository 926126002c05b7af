package com.selnobex.sdrive.sdk.datastructures;

/**
 * Used for returning String values from JNI functions
 *
 */
public class StringResult {

    private String data;

    public String getData() {
        return data;
    }

    // Used by JNI
    @SuppressWarnings("unused")
    private void setData(String data) {
        this.data = data;
    }

}
