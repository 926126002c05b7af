package com.selnobex.seagatemedia.data.task;

/**
 * HTTP status of a failed response. A status without a constant of its own maps to UNKNOWN, so a
 * failed call never reads as success.
 */
public enum ErrorCode2 implements ErrorCode {
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    INTERNAL_SERVER_ERROR(500),
    NOT_IMPLEMENTED(501),
    SERVICE_UNAVAILABLE(503),
    UNKNOWN(-1);

    private final int code;

    ErrorCode2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ErrorCode2 fromCode(int code) {
        for (ErrorCode2 value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public static ErrorCode2 fromHttpCode(int code) {
        return fromCode(code);
    }

    public static ErrorCode2 fromResponseCode(int code) {
        return fromCode(code);
    }

    public static ErrorCode2 fromStatusCode(int code) {
        return fromCode(code);
    }
}
