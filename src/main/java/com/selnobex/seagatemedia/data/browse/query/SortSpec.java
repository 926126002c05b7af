/*
 * Pairs a sort direction with a sort field; both are final, so a spec never changes after
 * construction. toString gives, for example, ASC_DATE.
 */
package com.selnobex.seagatemedia.data.browse.query;

public class SortSpec {
    private final SortDirection direction;
    private final SortField field;

    public SortDirection getDirection() {
        return direction;
    }

    public SortField getField() {
        return field;
    }

    public SortSpec(SortDirection direction, SortField field) {
        this.direction = direction;
        this.field = field;
    }

    public String toString() {
        return direction + "_" + field;
    }
}
