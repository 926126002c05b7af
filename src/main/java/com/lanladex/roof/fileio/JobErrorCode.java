/*
 * Defines nine job error constants with integer codes 0 to 8 exposed through getCode. fromCode
 * returns the constant whose code equals its argument by scanning values() in declaration order,
 * and returns null for unmatched codes such as -1 or 9, so callers must handle null.
 */
package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

public enum JobErrorCode implements IRoofEnum {
    UNKNOWN(0),
    JOB_ERR_DEFAULT(1),
    JOB_ERR_NO_SOURCE(2),
    JOB_ERR_NO_DEST(3),
    JOB_ERR_NO_SPACE(4),
    JOB_ERR_INVALID_DEST(5),
    JOB_ERR_PERM_DENIED(6),
    JOB_ERR_CANCELED(7),
    JOB_ERR_RO_FS(8);

    private int code;

    JobErrorCode(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    public static JobErrorCode fromCode(int code) {
        for (JobErrorCode errorCode : JobErrorCode.values()) {
            if (errorCode.getCode() == code) {
                return errorCode;
            }
        }

        return null;
    }
}
