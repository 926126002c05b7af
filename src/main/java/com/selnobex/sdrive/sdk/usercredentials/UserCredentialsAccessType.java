package com.selnobex.sdrive.sdk.usercredentials;

/**
 * Tells get*** methods whether to use data on the server or local data
 *
 */
public enum UserCredentialsAccessType {
    /**
     *  Ask data on server
     */
    ASK_SERVER,
    /**
     * Read only from local cache
     */
    LOCAL_CACHE
}
