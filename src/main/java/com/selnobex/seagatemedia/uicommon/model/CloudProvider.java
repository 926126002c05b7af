package com.selnobex.seagatemedia.uicommon.model;

import java.io.Serializable;

/**
 * NONE is the default provider of every FileEntry built without an explicit one.
 */
public enum CloudProvider implements Serializable {
    NONE,
    DROPBOX,
    GOOGLE_DRIVE;

    /**
     * The provider's name as the UI compares it, e.g. "GOOGLE DRIVE".
     */
    public String toUpperCase() {
        return name().replace('_', ' ');
    }
}
