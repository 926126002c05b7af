/*
 * Distinguishes settings kept per content category (code 0) from global settings (code 1); the
 * static block indexes the constants by code at class load, and fromCode returns null for any
 * other code.
 */
package com.selnobex.seagatemedia.uicommon.display;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings Scope
 */
public enum SettingScope {
    /**
     * Content Category
     */
    CATEGORY(0),

    /**
     * Global
     */
    GLOBAL(1);

    private static final Map<Integer, SettingScope> codeLookup =
            new HashMap<Integer, SettingScope>();

    static {
        for (SettingScope type : EnumSet.allOf(SettingScope.class)) {
            codeLookup.put(type.getCode(), type);
        }
    }

    private int code;

    public int getCode() {
        return code;
    }

    SettingScope(int code) {
        this.code = code;
    }

    public static SettingScope fromCode(int code) {
        return codeLookup.get(code);
    }

}
