/*
 * Completion states with int codes (1 complete, 0 incomplete, -1 not set), looked up in reverse
 * through a static map built from all constants.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CompletionState {
	NOT_SET(-1),
	COMPLETE(1),
	INCOMPLETE(0);
	
	private static final Map<Integer,CompletionState> lookup
                           = new HashMap<Integer,CompletionState>();

    static {
        for(CompletionState s : EnumSet.allOf(CompletionState.class))
             lookup.put(s.getValue(), s);
    }
    
    private int val;
    
	private CompletionState(int val) {
		this.val = val;
	}
	
	public int getValue()
    {
    	return this.val;
    }
	
public static CompletionState fromValue(int val) 
{ 
	// An unmapped code, such as 5, returns null, not NOT_SET.
	return lookup.get(val); 
}
}
