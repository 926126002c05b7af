/*
 * Gives each action failure a fixed integer code; fromCode scans every constant in turn and
 * returns null for any code outside 1–3, e.g. fromCode(4).
 */
package com.lanladex.roof.nas_config;

import com.lanladex.roof.rpc.IRoofEnum;

public enum ActionsErrors implements IRoofEnum
{
	ALREADYEXISTS(1),
	INVALIDREQUEST(2),
	CANTBEDONE(3);

	private ActionsErrors(int code) { this.code = code; }

	private int code;

	public static ActionsErrors fromCode(int code) {
		for (ActionsErrors t : ActionsErrors.values()) {
			if (t.getCode() == code) {
				return t;
            }
		}
		return null;
	}

	@Override
	public int getCode() { return code; }
}
