/*
 * Adds the response phrase to the status snapshot of HttpStatusResponse. The phrase is copied from
 * the same response at construction.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;

public class HttpStringResponse extends HttpStatusResponse {

    private String mResponsePhrase;

    public HttpStringResponse(IWebApiResponse webApiResponse) {
        super(webApiResponse);
        mResponsePhrase = webApiResponse.getResponsePhrase();
    }

    public String getResponsePhrase() {
        return mResponsePhrase;
    }
}
