/*
 * Wireless security types coded 1 to 4, from OPEN to WPA2; a static map filled from every constant
 * backs fromValue.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SecurityType {
	OPEN(1),
	WEP(2),
	WPA(3),
	WPA2(4);
	
	private static final Map<Integer,SecurityType> lookup
                            = new HashMap<Integer,SecurityType>();

    static {
        for(SecurityType s : EnumSet.allOf(SecurityType.class))
             lookup.put(s.getValue(), s);
    }
    
    private int val;
    
	private SecurityType(int val) {
		this.val = val;
	}
	
	public static SecurityType fromValue(int val) 
	{ 
		// Codes outside 1 to 4, including 0, return null.
		return lookup.get(val); 
	}
	
	public int getValue()
    {
    	return this.val;
    }
	
}
