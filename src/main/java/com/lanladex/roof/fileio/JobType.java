/*
 * Defines four job kinds with integer codes 0 to 3 exposed through getCode; fromCode returns the
 * matching constant, or null for an unlisted code.
 */
package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

public enum JobType implements IRoofEnum {
    UNKNOWN(0),
    COPY_JOB(1),
    MOVE_JOB(2),
    DELETE_JOB(3);

    private int code;

    JobType(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    public static JobType fromCode(int code) {
        for (JobType type : JobType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }

        return null;
    }
}
