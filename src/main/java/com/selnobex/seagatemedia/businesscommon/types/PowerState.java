/*
 * Power states coded 1 for on, 0 for off and -1 for undetermined, with fromValue decoding a code
 * through a static map of all constants.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum PowerState {
	UNDETERMINED(-1),
	ON(1),
	OFF(0);
	
	private static final Map<Integer,PowerState> lookup
                            = new HashMap<Integer,PowerState>();

    static {
        for(PowerState s : EnumSet.allOf(PowerState.class))
             lookup.put(s.getValue(), s);
    }
    
    private int val;
    
	private PowerState(int val)
	{ 
		this.val = val; 
	}
	
	public int getValue() 
	{ 
		return val; 
	}
	
public static PowerState fromValue(int val) 
{ 
	// A code with no constant returns null rather than UNDETERMINED.
	return lookup.get(val); 
}
}
