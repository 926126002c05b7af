/*
 * Defines four open modes with codes 1 to 4 exposed through getCode. No constant has code 0, so
 * fromCode(0) returns null, as it does for any code outside 1 to 4.
 */
package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

public enum ModeOpen implements IRoofEnum {
    READ(1),
    WRITE(2),
    BINARY_READ(3),
    BINARY_WRITE(4);

    private int code;

    ModeOpen(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    public static ModeOpen fromCode(int code) {
        for (ModeOpen mode : ModeOpen.values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }

        return null;
    }
}
