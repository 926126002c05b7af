/*
 * Charging states paired with int codes, with NOT_SET at -1; a static map filled from every
 * constant lets fromValue turn a code back into its state.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ChargingState {
	NOT_SET(-1),
	CHARGING(1),
	DISCHARGING(0);
	
	private static final Map<Integer,ChargingState> lookup
                            = new HashMap<Integer,ChargingState>();

    static {
        for(ChargingState c : EnumSet.allOf(ChargingState.class))
             lookup.put(c.getValue(), c);
    }
    
    private int val;
    
	private ChargingState(int val) {
		this.val = val;
	}
	
	public int getValue()
    {
    	return this.val;
    }
	
public static ChargingState fromValue(int val) 
{ 
	// A code with no constant, such as 2, returns null rather than NOT_SET.
	return lookup.get(val); 
}

}
