package com.selnobex.seagatemedia.data.response;

/**
 * The serviceStatus reply read by the ping requests, which pass no device and hand over the body
 * as text.
 */
public class InfoStatusResponse2 extends InfoStatusResponse {

    public InfoStatusResponse2() {
        super(null);
    }

    public void parseContent(String contents) {
        setBody(contents.getBytes());
    }
}
