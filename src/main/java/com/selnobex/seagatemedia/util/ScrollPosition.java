package com.selnobex.seagatemedia.util;

import java.io.Serializable;

/**
 * A list's scroll position: the adapter position of the first visible item and its offset.
 */
public class ScrollPosition implements Serializable {
    private final int position;
    private final int offset;

    public ScrollPosition(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    public int getPosition() {
        return position;
    }

    public int getOffset() {
        return offset;
    }
}
