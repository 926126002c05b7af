package com.selnobex.seagatemedia.data.stream;

import org.apache.http.client.HttpClient;

/**
 * Assists in interactions with a network connection.
 */
public interface ConnectionListener {

    /**
     * @return whether the lost connection may be recovered
     */
    boolean canRecoverConnection();

    /**
     * Called when the connection of a stream has been lost.
     * @param reportedBy The stream that lost its connection.
     */
    void connectionLost(StreamProxy reportedBy);

    /**
     * Prepares the given client before a download.
     * @param client The HTTP client used for the download.
     */
    void prepareForDownload(HttpClient client);
}
