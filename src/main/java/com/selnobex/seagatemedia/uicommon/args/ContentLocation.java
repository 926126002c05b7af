package com.selnobex.seagatemedia.uicommon.args;

import java.io.Serializable;

/**
 * A place on the drive where content lies: the id and path url of a folder.
 */
public class ContentLocation implements Serializable {

    private final String id;
    private final String pathUrl;

    public ContentLocation(String id, String pathUrl) {
        this.id = id;
        this.pathUrl = pathUrl;
    }

    public String getId() {
        return id;
    }

    public String getPathUrl() {
        return pathUrl;
    }
}
