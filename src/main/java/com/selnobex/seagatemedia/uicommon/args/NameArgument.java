/*
 * Immutable Argument holding one String, stored as given, so it may be null or empty.
 */
package com.selnobex.seagatemedia.uicommon.args;

public class NameArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private String value;

	public NameArgument(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
