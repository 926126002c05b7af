/*
 * Result of a request: HTTP status code, body text, success check.
 */
package com.selnobex.seagatemedia.business.service.webapi;

public interface IWebApiResponse {
    int getStatusCode();
    String getResponsePhrase();
    boolean isSuccessStatusCode();
}
