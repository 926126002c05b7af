/*
 * Defines three item kinds with integer codes 0 to 2 exposed through getCode; fromCode returns the
 * matching constant, or null for any other code.
 */
package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

public enum FileType implements IRoofEnum {
    UNKNOWN(0),
    FOLDER(1),
    FILE(2);

    private int code;

    FileType(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    public static FileType fromCode(int code) {
        for (FileType type : FileType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }

        return null;
    }
}
