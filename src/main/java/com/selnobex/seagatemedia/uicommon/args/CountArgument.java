/*
 * Immutable Argument holding one int count, set once in the constructor with no range check.
 */
package com.selnobex.seagatemedia.uicommon.args;

public class CountArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private int value;

	public CountArgument(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
