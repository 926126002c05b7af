/*
 * Lists the four failure kinds a ping can report, each tied to a fixed integer code; the static
 * block fills a code-to-constant map once, when the class loads.
 */
package com.selnobex.seagatemedia.business.connectivity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FailureReason {
	unreachable(1),
	zombie(2),
	databaseError(3),
	malformedResponse(4);

	private int code;

	private static final Map<Integer, FailureReason> codeLookup;

	static {
		codeLookup= new HashMap<Integer, FailureReason>();
		for (FailureReason s : EnumSet.allOf(FailureReason.class)) {
			codeLookup.put(s.getCode(), s);
		}
	}

	private FailureReason(int code) {
		this.code = code;
	}

	public int getCode() { return code; }

}
