/*
 * Task progress coded 0 for complete and 1 for in progress, with fromValue decoding an int through
 * a static map of all constants.
 */
package com.selnobex.seagatemedia.businesscommon.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TaskProgress {
	COMPLETE(0),
	IN_PROGRESS(1);
	
	private static final Map<Integer,TaskProgress> lookup
                             = new HashMap<Integer,TaskProgress>();

    static {
        for(TaskProgress tp : EnumSet.allOf(TaskProgress.class))
             lookup.put(tp.getValue(), tp);
    }
    
    private int val;
	
	private TaskProgress(int val) {
		this.val = val;
	}
	
	public int getValue() {
		return this.val;
	}
	
public static TaskProgress fromValue(int val) 
{
	// Codes other than 0 and 1 give null.
	return lookup.get(val);
}

}
