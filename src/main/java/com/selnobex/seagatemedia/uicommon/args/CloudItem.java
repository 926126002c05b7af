package com.selnobex.seagatemedia.uicommon.args;

import com.selnobex.goflexsatellite.R;

/**
 * A cloud service of the drive as the cloud screens list it: its service id (0 Dropbox, 1 Google
 * Drive), whether the drive is linked to it, and the linked account.
 */
public class CloudItem {
    private final int type;
    private final boolean linked;
    private final String accountName;

    public CloudItem(int type, boolean linked, String accountName) {
        this.type = type;
        this.linked = linked;
        this.accountName = accountName;
    }

    public static int getTitleResource(int type) {
        switch (type) {
            case 0:
                return R.string.dropbox_title;
            case 1:
                return R.string.google_drive_title;
            default:
                return R.string.default_title;
        }
    }

    public int getType() {
        return type;
    }

    public boolean isLinked() {
        return linked;
    }

    public String getAccountName() {
        return accountName;
    }
}
