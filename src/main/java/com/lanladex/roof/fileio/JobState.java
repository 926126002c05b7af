/*
 * Defines six job states with integer codes 0 to 5 exposed through getCode; fromCode maps a code
 * back by linear search and returns null for any code outside that range.
 */
package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

public enum JobState implements IRoofEnum {
    UNKNOWN(0),
    PREPARING_JOB(1),
    PROCESSING_JOB(2),
    CANCELLED_JOB(3),
    DONE_JOB(4),
    ERROR_JOB(5);

    private int code;

    JobState(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    public static JobState fromCode(int code) {
        for (JobState state : JobState.values()) {
            if (state.getCode() == code) {
                return state;
            }
        }

        return null;
    }
}
