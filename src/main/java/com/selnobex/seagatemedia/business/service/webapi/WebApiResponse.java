package com.selnobex.seagatemedia.business.service.webapi;

import android.text.TextUtils;

import org.apache.http.HttpStatus;

/**
 * Holds a status code and phrase. The default constructor leaves the status at 0, so
 * isSuccessStatusCode is false until it is set.
 */
class WebApiResponse implements IWebApiResponse {

    private int mStatusCode;
    private String mResponsePhrase;

    public WebApiResponse() {

    }

    public WebApiResponse(int statusCode, String responsePhrase) {
        mStatusCode = statusCode;
        mResponsePhrase = responsePhrase;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String getResponsePhrase() {
        return mResponsePhrase;
    }

    /**
     * Example: 200 and 204 count as success, while 199 and 300 do not.
     */
    @Override
    public boolean isSuccessStatusCode() {
        // 2xx Successful group of HTTP status codes indicates success
        return (mStatusCode >= HttpStatus.SC_OK && mStatusCode < HttpStatus.SC_MULTIPLE_CHOICES);
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public void setResponsePhrase(String responsePhrase) {
        mResponsePhrase = responsePhrase;
    }

    /**
     * Creates a string representation of the object.
     *
     * @return Human-readable string representation
     */
    @Override
    public String toString() {
        // Output is "HTTP " followed by the code, for example "HTTP 404".
        StringBuilder sb = new StringBuilder();

        sb.append("HTTP ");
        sb.append(mStatusCode);

        if (!TextUtils.isEmpty(mResponsePhrase)) {
            // The response phrase is left out of the text
        }

        return sb.toString();
    }
}
