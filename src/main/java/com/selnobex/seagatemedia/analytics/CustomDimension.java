/*
 * Names the custom dimension indexes that the analytics senders pass to setCustomDimension through
 * getValue(); the values 6 and 13 are not assigned to any constant.
 */
package com.selnobex.seagatemedia.analytics;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * All available custom dimension
 * Note: index should not be dup
 */
public enum CustomDimension {
    FW_VERSION(1),
    FW_NAME(2),
    SELECTED_MENU(3),
    SELECTED_SUBMENU(4),
    VIEW_TYPE(5),
    RATING(7),
    BATTERY(8),
    SELECTED_LANGUAGE(9),
    CAST_DEVICE_NAME(10),
    WIFI_CHANNEL(11),
    INTERNAL_STORAGE_SIZE(12),
    REMOTE_ACCESS_TYPE(14),
    SEAGATE_DEVICE_FREE_SPACE_SIZE(15),
    COUNT_VIDEOS(16),
    COUNT_PHOTOS(17),
    COUNT_DOCUMENTS(18),
    COUNT_SONGS(19),
    COUNT_MUSIC_ALBUMS(20);


    private int value;

    /**
     * Filled once at class load from every constant; if two constants shared a value, put() would
     * keep only the one declared later.
     */
    private static final Map<Integer, CustomDimension> BY_ID = new HashMap<Integer, CustomDimension>();

    static {
        for (CustomDimension e : EnumSet.allOf(CustomDimension.class)) {
            BY_ID.put(e.getValue(), e);
        }
    }

    CustomDimension(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
