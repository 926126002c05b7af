/*
 * Immutable Argument holding a long start and end; neither their order nor their sign is checked
 * at construction.
 */
package com.selnobex.seagatemedia.uicommon.args;

public class TimeRangeArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private long start;
	private long end;

	public TimeRangeArgument(long start, long end) {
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
