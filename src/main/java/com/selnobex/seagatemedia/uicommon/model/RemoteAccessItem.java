package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.goflexsatellite.R;

/**
 * A remote-access service as the remote access screen lists it: type 0 Tap-In (cirrus), 1 Cumulus,
 * whether it is signed in, and the account it is signed in with.
 */
public class RemoteAccessItem {
    private final int serviceType;
    private final boolean linked;
    private final String accountName;

    public RemoteAccessItem(int serviceType, boolean linked, String accountName) {
        this.serviceType = serviceType;
        this.linked = linked;
        this.accountName = accountName;
    }

    public int getServiceType() {
        return serviceType;
    }

    public boolean isLinked() {
        return linked;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getIconResId() {
        return R.drawable.ic_conn_remote_access;
    }
}
