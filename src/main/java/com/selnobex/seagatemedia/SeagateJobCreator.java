package com.selnobex.seagatemedia;

import com.evernote.android.job.c_2;
import com.evernote.android.job.f;
import com.selnobex.seagatemedia.business.service.FwUpgradeJobService;
import com.selnobex.seagatemedia.business.service.discovery.ScanService;

public class SeagateJobCreator  implements f{

    @Override
    public c_2 a(String tag) {
        // Each call builds a new instance. An unknown tag returns null, and a null tag throws
        // NullPointerException in the String switch.
        switch (tag) {
            case "seagate_scanning_tag":
                return new ScanService();
            case "fw_upgrade_job":
                return new FwUpgradeJobService();
            default:
                return null;
        }
    }
}
