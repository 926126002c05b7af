/*
 * Lazily creates one shared DiscoveryManager under synchronization, so concurrent first calls
 * build only one; returns null whenever the unit-testing flag is set.
 */
package com.selnobex.seagatemedia.network.jni;

import com.selnobex.seagatemedia.SMApplication;
import com.lanladex.roof.discovery.DiscoveryManager;

public class BaseDiscoveryManager
{
    private static DiscoveryManager mDiscoveryManager;

    public static synchronized DiscoveryManager getInstance()
    {
        if (SMApplication.isUnitTesting)
            return null;
        if (mDiscoveryManager == null)
        {
            mDiscoveryManager = new DiscoveryManager();
        }
        return mDiscoveryManager;
    }
}
