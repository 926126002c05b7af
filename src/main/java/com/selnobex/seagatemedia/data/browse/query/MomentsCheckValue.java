/*
 * Names three moments check-value kinds, each carrying a fixed camel-case string such as
 * momentsDatesCheckValue. A static block fills a string-to-constant table at class load, with one
 * entry per constant because the strings differ.
 */
package com.selnobex.seagatemedia.data.browse.query;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MomentsCheckValue implements Serializable {
    MOMENTS_DATES_CHECK_VALUE("momentsDatesCheckValue"),
    MOMENT_DETAILS_CHECK_VALUE("momentDetailsCheckValue"),
    MOMENTS_TOP_ITEMS_CHECK_VALUE("momentsTopItemsCheckValue");

    private String value;

    private static final Map<String, MomentsCheckValue> BY_VALUE = new HashMap<>();

    static {
        for (MomentsCheckValue e : EnumSet.allOf(MomentsCheckValue.class)){
            BY_VALUE.put(e.getValue(), e);
        }
    }

    MomentsCheckValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
