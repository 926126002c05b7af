package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

/**
 * An enum holding the possible strategies that can be applied upon destination
 * conflicts during file creation or copying.
 */
public enum ConflictStrategy implements IRoofEnum {

    /**
     * Unknown.
     */
	UNKNOWN(0),

	/**
     * Always replace the destination file/folder with the one being copied.
     */
	OVERWRITE(1),
	
	/**
     * Never replace the destination file/folder with the one being copied.
     */
	SKIP(2),

	/**
     * Rename the destination file/folder copy.
     */
	RENAME(3),
	
    /**
     * Replace the destination file/folder with the one being copied if it has
     * more recent modification date.
     */
	OVERWRITE_IF_NEWER(4),
	/**
	 * Codes must stay unique: fromCode returns the first constant whose code matches, so a
	 * duplicate code would hide the later constant.
	 */
	;

    /**
     * The code.
     */
	private int code;

    /**
     * Constructor for internal use.
     *
     * @param code the code.
     */
	ConflictStrategy(int code) {
		this.code = code;
	}

    /**
     * {@inheritDoc}
     */
	public int getCode() {
		return this.code;
	}

    /**
     * Maps the given code to an instance.
     *
     * @param code the code.
     * @return the instance, or {@code null} if no match is found.
     */
	public static ConflictStrategy fromCode(int code) {
		// values() returns a fresh array copy on each call, so every lookup allocates and scans
		// linearly. With five constants that is at most five comparisons.
		ConflictStrategy eln[] = ConflictStrategy.values();
		for(ConflictStrategy el : eln) {
			if(el.getCode() == code)
				return el;
		}
		// An unmatched code yields null, not UNKNOWN (code 0), so callers must check for null
		// before using the result.
		return null;
	}
}
