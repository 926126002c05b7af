/*
 * Codes each kind of transfer event (download 0, upload 1, file operation 2, auto upload 3) as an
 * integer and decodes it with fromCode, which reads a map built at class load and returns null for
 * any other code.
 */
package com.selnobex.seagatemedia.uicommon.display;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Type of transfer event.
 */
public enum TransferType {

    DOWNLOAD(0),

    UPLOAD(1),

    FILE_OPERATION(2),

    AUTO_UPLOAD(3);

    private static final Map<Integer, TransferType> codeLookup =
            new HashMap<Integer, TransferType>();

    static {
        for (TransferType type : EnumSet.allOf(TransferType.class)) {
            codeLookup.put(type.getCode(), type);
        }
    }

    private int code;

    public int getCode() {
        return code;
    }

    TransferType(int code) {
        this.code = code;
    }

    public static TransferType fromCode(int code) {
        return codeLookup.get(code);
    }

}
