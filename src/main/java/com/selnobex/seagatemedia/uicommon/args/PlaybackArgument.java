/*
 * Immutable Argument bundling a BatchAction source with a position, a length, start and end
 * offsets and a repeat flag, all exposed through getters without setters.
 */
package com.selnobex.seagatemedia.uicommon.args;

public class PlaybackArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction source;
	private long length;
	private long position;
	private long startOffset;
	private long endOffset;
	private boolean isRepeat;

	/**
	 * Parameters take position before length, the reverse of the field order; swapping them still
	 * compiles because both are long.
	 */
	public PlaybackArgument(com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction source,
			long position, long length, long startOffset, long endOffset, boolean isRepeat) {
		this.source = source;
		this.position = position;
		this.length = length;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.isRepeat = isRepeat;
	}

	public com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction getSource() {
		return source;
	}

	public long getLength() {
		return length;
	}

	public long getPosition() {
		return position;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public long getEndOffset() {
		return endOffset;
	}

	public boolean isRepeat() {
		return isRepeat;
	}
}
