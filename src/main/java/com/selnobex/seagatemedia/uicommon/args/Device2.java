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

    /** The address the drive answers on, as the tasks name it. */
    default String getAddress() {
        return getUrl();
    }

    /** The host part of the address, without scheme, port or path. */
    default String getIp() {
        return getUrl() == null ? null : android.net.Uri.parse(getUrl()).getHost();
    }
}
