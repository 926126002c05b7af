/*
 * Media categories with string values, decoded by fromValue through a static map filled from every
 * constant.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MediaCategory {
	VIDEO("VIDEO"),
	PHOTO("PHOTO"),
    MUSIC("MUSIC"),
	DOC("DOC"),
	/**
	 * This constant's value differs from its name, so fromValue("UNRECOGNIZED") gives null and
	 * only "Uncategorised" maps here.
	 */
	UNRECOGNIZED("Uncategorised");
	
	private static final Map<String,MediaCategory> lookup
                             = new HashMap<String,MediaCategory>();

    static {
        for(MediaCategory s : EnumSet.allOf(MediaCategory.class))
             lookup.put(s.getValue(), s);
    }
    
    private String val;
	
	private MediaCategory(String val)
	{ 
		this.val = val; 
	}
	
	public String getValue() 
	{ 
		return val; 
	}
	
public static MediaCategory fromValue(String val) 
{ 
	// Lookup is case-sensitive, so "video" returns null.
	return lookup.get(val); 
}

}
