/*
 * Connect actions that carry a lowercase string value, with NONE holding the empty string;
 * fromValue reverses the mapping through a static map built from every constant.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConnectAction {
    NONE(""),
	CONNECT("connect"),
	DISCONNECT("disconnect");
	
	private static final Map<String,ConnectAction> lookup
                             = new HashMap<String,ConnectAction>();

    static {
        for(ConnectAction s : EnumSet.allOf(ConnectAction.class))
             lookup.put(s.getValue(), s);
    }
    
    private String val;
	
	private ConnectAction(String val)
	{ 
		this.val = val; 
	}
	
	public String getValue() 
	{ 
		return val; 
	}
	
public static ConnectAction fromValue(String val) 
{ 
	// Matching is exact and case-sensitive: "connect" gives CONNECT, while "CONNECT" gives null.
	return lookup.get(val); 
}
}
