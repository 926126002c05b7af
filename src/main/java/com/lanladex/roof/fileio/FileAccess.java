package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

/**
 * An enum holding the possible file access options.
 */
public enum FileAccess implements IRoofEnum {

    /**
     * Unknown.
     */
    UNKNOWN(-1),

    /**
     * No access to the file content.
     */
	NONE(0),

    /**
     * Read-only access to the file content.
     */
	READ(1),
	
    /**
     * Both write and read access to the file content.
     */
	WRITE(2),
	/**
	 * Codes must stay distinct, since fromCode stops at the first matching constant.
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
	FileAccess(int code) {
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
	public static FileAccess fromCode(int code) {
		FileAccess eln[] = FileAccess.values();
		for(FileAccess el : eln) {
			if(el.getCode() == code)
				return el;
		}
		// An unmatched code such as 3 gives null, not UNKNOWN (-1), so callers must handle null
		// themselves.
		return null;
	}

}
