package com.lanladex.roof.discovery;

import java.nio.ByteBuffer;

/**
 * Enumeration of possible types of resource
 */
public enum EDeviceType {
    /**
     * Codes go to native init and come back through fromCode, so each code must be unique.
     */
    UNKNOWN(0x00),
    USB_DISK(0x01),
    NAS(0x02),
    PC(0x03),
    THUNDERBOLT_DISK(0x04);

    private int code;

    EDeviceType(int code) {
        this.code = code;
    }

    /**
     * @return the internal code representing this resource type
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Writes this resource type in a ByteBuffer object in the buffer's byte order
     *
     * @param buffer BytesBuffer to write this resource type in
     */
    public void toBytes(ByteBuffer buffer) {
        // Writes 4 bytes and advances the position. If fewer than 4 bytes remain, it throws
        // BufferOverflowException.
        buffer.putInt(code);
    }

    /**
     * creates a resource type based on internal code.
     *
     * @param code internal code
     * @return the created resource type or unknown in case of unsupported code
     */
    public static EDeviceType fromCode(int code) {
        for (EDeviceType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // Any unlisted code, including negative ones, becomes UNKNOWN, the same as code 0.
        return EDeviceType.UNKNOWN;
    }

    /**
     * creates a resource type based on the int read at the current position
     * of the buffer pass in parameter. The current position of the buffer
     * is advanced.
     *
     * @param buffer ByteBuffer to create a resource type from
     * @return the created resource type, or unknown in case the type is not supported
     */
    public static EDeviceType readFromBuffer(ByteBuffer buffer) {
        // Reads 4 bytes. If fewer than 4 remain, it throws BufferUnderflowException.
        return fromCode(buffer.getInt());
    }
}
