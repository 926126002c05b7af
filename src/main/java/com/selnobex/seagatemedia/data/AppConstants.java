package com.selnobex.seagatemedia.data;

/**
 * Constants used in the application
 * 
 */
public final class AppConstants {

    /**
     * Number of items in each page
     */
    public static int pageSize = 20;
    /**
     * Number of times to retry requests
     */
    public static int retryCount = 10;
    /**
     * Timeout in milliseconds
     */
    public static int timeoutMillis = 30000;

    /**
     * Number of milliseconds in a day (24 * 60 * 60 * 1000)
     */
    public static int dayMillis = 86400000;

    /**
     * Like the fields above, these are mutable statics, so any class can change them at runtime.
     */
    public static int mode = 1;


    public static int counter = 0;
}
