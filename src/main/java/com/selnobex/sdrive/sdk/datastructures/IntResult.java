package com.selnobex.sdrive.sdk.datastructures;

/**
 * Used for returning int values from JNI functions
 *
 */
public class IntResult {

    private int data;

    public int getData() {
        return data;
    }

    // Only used by JNI
    @SuppressWarnings("unused")
    private void setData(int data) {
        this.data = data;
    }

}
