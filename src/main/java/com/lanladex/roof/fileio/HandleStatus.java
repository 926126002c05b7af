/*
 * Defines six handle states with integer codes 0 to 5 exposed through getCode. fromCode scans the
 * constants linearly and returns null when no code matches, for example 6.
 */
package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

public enum HandleStatus implements IRoofEnum {
    UNKNOWN(0),
    OUT_OF_SYNC(1),
    SYNCHRONIZING(2),
    IN_SYNC(3),
    CLOSED_SYNCHRONIZING(4),
    CLOSED_IN_SYNC(5);

    private int code;

    HandleStatus(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    public static HandleStatus fromCode(int code) {
        for (HandleStatus status : HandleStatus.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }

        return null;
    }
}
