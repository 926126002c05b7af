/*
 * Enum with one constant whose getValue() is 1; the static block fills the private BY_ID map once
 * at class load, keyed by that value.
 */
package com.selnobex.seagatemedia.analytics;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum BatteryDimension {
    BATTERY(1);


    private int value;

    private static final Map<Integer, BatteryDimension> BY_ID = new HashMap<Integer, BatteryDimension>();

    static {
        for (BatteryDimension e : EnumSet.allOf(BatteryDimension.class)) {
            BY_ID.put(e.getValue(), e);
        }
    }

    BatteryDimension(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
