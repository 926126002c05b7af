/*
 * Maps each log severity to its own bit, so levels can be ORed into a mask; AllLevels is 63, which
 * is 1+2+4+8+16+32, every other level's bit combined.
 */
package com.lanladex.roof.log;

public enum LogLevel {

	ErrorLevel(1), CriticalLevel(2), WarningLevel(4), MessageLevel(8), InfoLevel(
			16), DebugLevel(32), AllLevels(63);

	private int level;

	private LogLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
