/*
 * Network kinds whose string values equal their names, decoded by fromValue through a static map
 * built from every constant.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum NetworkType2 {
	PRIMARY("PRIMARY"),
	PRIVATE("PRIVATE"),
    OTHER("OTHER");
	
	private static final Map<String,NetworkType2> lookup
                             = new HashMap<String,NetworkType2>();

    static {
        for(NetworkType2 s : EnumSet.allOf(NetworkType2.class))
             lookup.put(s.getValue(), s);
    }
    
    private String val;
	
	private NetworkType2(String val)
	{ 
		this.val = val; 
	}
	
	public String getValue() 
	{ 
		return val; 
	}
	
public static NetworkType2 fromValue(String val) 
{ 
	// Lookup is exact and case-sensitive, so "private" or an unknown string returns null.
	return lookup.get(val); 
}
}
