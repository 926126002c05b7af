package com.lanladex.roof.fileio;

import com.lanladex.roof.rpc.IRoofEnum;

/**
 * Sort keys exchanged by numeric code. UNKNOWN uses -1 and codes 1 to 4 are the real orders, so
 * each code maps to exactly one constant.
 */
public enum EnumOrderBy implements IRoofEnum {

    /**
     * Unknown.
     */
	UNKNOWN(-1),

    /**
     * Order by name.
     */
	ORDER_BY_NAME(1),
	
    /**
     * Order by modification date.
     */
	ORDER_BY_MDATE(2),
	
    /**
     * Order by size.
     */
	ORDER_BY_SIZE(3),
	
    /**
     * Order by extension.
     */
    ORDER_BY_EXTENSION(4),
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
	EnumOrderBy(int code) {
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
	public static EnumOrderBy fromCode(int code) {
		EnumOrderBy eln[] = EnumOrderBy.values();
		for(EnumOrderBy el : eln) {
			if(el.getCode() == code)
				return el;
		}
		// A code with no match yields null rather than UNKNOWN. For example, fromCode(0) returns
		// null because no constant uses 0.
		return null;
	}
}
