package com.selnobex.seagatemedia.uicommon;

/**
 * Enum for list scrolling direction.
 */
public enum Direction {
    /**
     * The scrolling direction of a list load, carried in LoadInfo.
     */
    Forward,

    Backward
}
