package com.selnobex.seagatemedia.uicommon.display;

public enum ToggleState {
    /**
     * State not initialized.
     */
    NOT_INITIALIZED(-1),

    /**
     * Toggle on
     */
    ON(1),

    /**
     * Toggle off
     */
    OFF(0);

    /**
     * Codes differ from ordinals: OFF has ordinal 2 but code 0.
     */
    private int code;

    ToggleState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
