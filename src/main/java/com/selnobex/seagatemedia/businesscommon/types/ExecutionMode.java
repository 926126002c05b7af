/*
 * Execution modes coded as ints, SINGLE as 1 and CONCURRENT as 0, decoded by fromValue through a
 * static map of every constant.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ExecutionMode {
	SINGLE(1),
	CONCURRENT(0);
	
	private static final Map<Integer,ExecutionMode> lookup
                            = new HashMap<Integer,ExecutionMode>();

    static {
        for(ExecutionMode s : EnumSet.allOf(ExecutionMode.class))
             lookup.put(s.getValue(), s);
    }
    
    private int val;
    
	private ExecutionMode(int val) {
		this.val = val;
	}
	
	public int getValue()
    {
    	return this.val;
    }
	
public static ExecutionMode fromValue(int val) 
{ 
	// A code other than 0 or 1 returns null.
	return lookup.get(val); 
}

}
