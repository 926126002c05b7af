/*
 * Keys a SortSpec can sort by, with DEFAULT as one choice.
 */
package com.selnobex.seagatemedia.data.browse.query;

public enum SortField {
    DEFAULT,
    DATE,
    VIEWS,
    ALPHA,
    SIZE,
    TRACKNO,
    EXT,
    DATETIME
}
