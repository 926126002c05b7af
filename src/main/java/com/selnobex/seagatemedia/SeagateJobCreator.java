/*
 * Lets the android-job library build jobs by tag: "seagate_scanning_tag" yields a new ScanService,
 * "fw_upgrade_job" yields a new FwUpgradeJobService, and any other tag returns null.
 */
package com.selnobex.seagatemedia;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.selnobex.seagatemedia.business.service.FwUpgradeJobService;
import com.selnobex.seagatemedia.business.service.discovery.ScanService;

public class SeagateJobCreator  implements JobCreator {

    @Override
    public Job create(String tag) {
        // A String switch calls tag.hashCode(), so a null tag throws NullPointerException instead
        // of reaching the default.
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
