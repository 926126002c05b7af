/*
 * Device kinds with stable int codes, plus helpers that write and read a code as one four-byte int
 * in the ByteBuffer's current byte order.
 */
package com.selnobex.sdrive.sdk.discovery;

import java.nio.ByteBuffer;

public enum DiscoveryDeviceType {

    UNKNOWN(0),
    USB_DISK(1),
    NAS(2),
    PC(3),
    THUNDERBOLT_DISK(4);
	
	private int code;
	
	DiscoveryDeviceType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	public void toBytes(ByteBuffer buffer) {
		buffer.putInt(code);
	}
	
	/**
	 * An unmatched code, for example 7, maps to UNKNOWN rather than failing.
	 */
	public static DiscoveryDeviceType fromCode(int code) {
		for (DiscoveryDeviceType type : values()) {
			if(type.getCode() == code) {
				return type;
			}
		}
		return UNKNOWN;
	}
	
	public static DiscoveryDeviceType readFromBuffer(ByteBuffer buffer) {
		return fromCode(buffer.getInt());
	}
	
}
