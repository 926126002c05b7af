package com.amazon.whisperplay.fling.model;

/**
 * Media to be flung, given by an id, the url of the media and its mime type.
 */
public class MediaSource {

    private String id;
    private String url;
    private String mimeType;

    /**
     * The name argument is stored as the id that getId returns; mimeType has no getter.
     */
    public MediaSource(String name, String url, String mimeType)  {
        this.id = name;
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public String getUrl()  {
        return url;
    }
}
