/*
 * Sort order for SortSpec: ascending, descending, or DEFAULT.
 */
package com.selnobex.seagatemedia.data.browse.query;

public enum SortDirection {
    ASC,
    DESC,
    DEFAULT
}
