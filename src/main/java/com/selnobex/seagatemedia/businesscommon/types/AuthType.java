/*
 * Authentication kinds, each with a string value; a static map built once from every constant lets
 * fromValue find a constant from its value.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AuthType {
	NONE("NONE"),
	WPA("WPA");
	
	private static final Map<String,AuthType> lookup
                             = new HashMap<String,AuthType>();

    static {
        for(AuthType tp : EnumSet.allOf(AuthType.class))
             lookup.put(tp.getValue(), tp);
    }
    
    private String val;
	
	private AuthType(String val)
	{ 
		this.val = val; 
	}
	
	public String getValue() 
	{ 
		return val; 
	}
	
public static AuthType fromValue(String val) 
{
	// Input is upper-cased first, so "wpa" gives WPA; an unknown string gives null, and a null
	// string throws NullPointerException.
	return lookup.get(val.toUpperCase());
}

}
