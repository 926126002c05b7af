/*
 * Gives each slide transition a fixed integer code from 0 to 6 and maps a code back to its
 * constant. fromValue returns null for any code without a constant, such as 7 or -1.
 */
package com.selnobex.seagatemedia.ui.enums;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TransitionType {
    WIPE(0),
    CUBE(1),
    DISSOLVE(2),
    SLIDE(3),
    BARS(4),
    FLIP(5),
    FOLD(6);

    private int value;

    private static final Map<Integer, TransitionType> valueMap = new HashMap<>();

    static {
        for (TransitionType e : EnumSet.allOf(TransitionType.class)) {
            valueMap.put(e.getValue(), e);
        }
    };

    private TransitionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The int is autoboxed to an Integer key, so fromValue(5) returns FLIP.
     */
    public static TransitionType fromValue(int value) {
        return valueMap.get(value);
    }
}
