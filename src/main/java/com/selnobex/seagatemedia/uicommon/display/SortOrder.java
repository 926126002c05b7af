/*
 * Assigns each content-list sort order a stable integer code and maps codes back to constants
 * through a map filled at class load; fromCode returns null for unknown codes.
 */
package com.selnobex.seagatemedia.uicommon.display;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Content list item sort order.
 */
public enum SortOrder implements Serializable {

    TITLE_ASC(0),

    TITLE_DESC(1),

    DATE_ASC(2),

    DATE_DESC(3),

    SIZE_ASC(4),

    SIZE_DESC(5),

    EXTENSION_ASC(6),

    EXTENSION_DESC(7),

    TRACK_ASC(9),

    TRACK_DESC(10),

    /**
     * DEFAULT takes code 8 though declared after TRACK_DESC, so codes and ordinals part from here
     * on: TRACK_ASC has ordinal 8 but code 9, and lookups must go by code.
     */
    DEFAULT(8),

    DATETIME_ASC(11),

    DATETIME_DESC(12);

    private static final Map<Integer, SortOrder> codeLookup = new HashMap<Integer, SortOrder>();

    static {
        for (SortOrder sortOrder : EnumSet.allOf(SortOrder.class)) {
            codeLookup.put(sortOrder.getCode(), sortOrder);
        }
    }

    private int code;

    public int getCode() {
        return code;
    }

    SortOrder(int code) {
        this.code = code;
    }

    public static SortOrder fromCode(int code) {
        return codeLookup.get(code);
    }
}
