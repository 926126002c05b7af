/*
 * Maps each account action to a fixed integer code and back: the static block fills a
 * code-to-constant map once at class load, and fromCode reads it, returning null for any code not
 * listed, for example 3.
 */
package com.selnobex.seagatemedia.uicommon.display;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum of account actions
 */
public enum AccountAction {
    CHANGE_NAME(0),
    TURN_PASSWORD_ON(1),
    TURN_PASSWORD_OFF(2);

    private static final Map<Integer, AccountAction> codeLookup = new HashMap<Integer, AccountAction>();

    static {
        for (AccountAction action : EnumSet.allOf(AccountAction.class)) {
            codeLookup.put(action.getCode(), action);
        }
    }

    private int code;

    public int getCode() {
        return code;
    }

    AccountAction(int code) {
        this.code = code;
    }

    public static AccountAction fromCode(int code) {
        return codeLookup.get(code);
    }
}
