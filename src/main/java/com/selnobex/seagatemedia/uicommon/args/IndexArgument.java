/*
 * Immutable Argument holding one int index, fixed at construction; negative values are not
 * rejected.
 */
package com.selnobex.seagatemedia.uicommon.args;

public class IndexArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private int value;

	public IndexArgument(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
