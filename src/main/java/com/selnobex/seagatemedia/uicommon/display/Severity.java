/*
 * Gives each severity a level from 0 (CRITICAL) to 4 (TRIVIAL), indexed in a map at class load.
 */
package com.selnobex.seagatemedia.uicommon.display;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Severity.
 */
public enum Severity {
    CRITICAL(0),
    WARNING(1),
    INFO(2),
    COMPULSORY(3),
    TRIVIAL(4);

    private int level;

    Severity(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Declared above the static block, so it is assigned before the block fills it; the enum
     * constants exist even earlier.
     */
    private static final Map<Integer, Severity> levelLookup =
            new HashMap<Integer, Severity>();

    static {
        for (Severity level : EnumSet.allOf(Severity.class)) {
            levelLookup.put(level.getLevel(), level);
        }
    }
}
