package com.selnobex.seagatemedia.uicommon.args;

import java.io.Serializable;

/**
 * isDuplicate is a looser match than equals, decided by each implementation.
 */
public interface Device2 extends Serializable {
	boolean isDuplicate(Device2 device);
	String getName();
	String getUrl();
    boolean equals(Object device);
}
