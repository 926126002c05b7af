/*
 * Bit-coded access rights in which FULL (3) equals READ (1) ORed with WRITE (2) and NONE is 0;
 * fromCode scans the values to map a code back and returns null for any other code.
 */
package com.lanladex.roof.nas_config;

import com.lanladex.roof.rpc.IRoofEnum;

public enum Access implements IRoofEnum {
	NONE(0x0), READ(0x1), WRITE(0x2), FULL(0x3);
	private int code;

	Access(int code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	public static Access fromCode(int code) {
		for (Access val : Access.values()) {
			if (val.getCode() == code)
				return val;
		}
		return null;
	}

}
