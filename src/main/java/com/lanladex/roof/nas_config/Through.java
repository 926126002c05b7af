/*
 * Route codes 1 to 3 (DIRECT, GROUP, PUBLIC); unlike Access there is no zero code, so fromCode(0)
 * and any other unlisted code return null.
 */
package com.lanladex.roof.nas_config;

import com.lanladex.roof.rpc.IRoofEnum;

public enum Through implements IRoofEnum {
	DIRECT(0x1), GROUP(0x2), PUBLIC(0x3);
	private int code;

	Through(int code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	public static Through fromCode(int code) {
		for (Through val : Through.values()) {
			if (val.getCode() == code)
				return val;
		}
		return null;
	}

}
