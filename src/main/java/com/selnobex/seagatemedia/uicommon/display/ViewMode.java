/*
 * Gives the LIST, GRID and MOZAIC layouts codes 0 to 2; fromCode maps a code back through a map
 * filled once at class load, yielding null for anything outside 0 to 2.
 */
package com.selnobex.seagatemedia.uicommon.display;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * View mode definition
 */
public enum ViewMode {

    LIST(0),

    GRID(1),

    MOZAIC(2);

    private static final Map<Integer, ViewMode> codeLookup = new HashMap<Integer, ViewMode>();

    static {
        for (ViewMode viewMode : EnumSet.allOf(ViewMode.class)) {
            codeLookup.put(viewMode.getCode(), viewMode);
        }
    }

    private int code;

    public int getCode() {
        return code;
    }

    ViewMode(int code) {
        this.code = code;
    }

    public static ViewMode fromCode(int code) {
        return codeLookup.get(code);
    }
}
