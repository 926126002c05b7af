/*
 * Immutable pair of long bounds; the constructor does not check that start is at most end.
 */
package com.selnobex.seagatemedia.uicommon.args;

public class RangeArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private long start;
	private long end;

	public RangeArgument(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public long getEnd() {
		return end;
	}

	public long getStart() {
		return start;
	}
}
