/*
 * Two detection states coded 0 and 1, with a static map from code to constant so that fromValue
 * can decode an int.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DetectionState {
	NOT_DETECTED(0),
	DETECTED(1);
	
	private static final Map<Integer,DetectionState> lookup
                            = new HashMap<Integer,DetectionState>();

    static {
        for(DetectionState s : EnumSet.allOf(DetectionState.class))
             lookup.put(s.getValue(), s);
    }
    
    private int val;
    
	private DetectionState(int val) {
		this.val = val;
	}
	
	public int getValue()
    {
    	return this.val;
    }
	
public static DetectionState fromValue(int val) 
{ 
	// Any code other than 0 or 1 returns null.
	return lookup.get(val); 
}

}
