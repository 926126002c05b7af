package com.selnobex.seagatemedia.business;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.Bundle;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.selnobex.seagatemedia.business.service.discovery.DeviceSource;
import com.selnobex.seagatemedia.business.service.discovery.ScanResult;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;

import nas.NasStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C1: a scan config sent through the connector runs the ScanService job; the history provider finds the saved drive that answers. */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceConnectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void historyScanFindsTheSavedDriveThatAnswers() throws Exception {
        NasStandIn nas = NasStandIn.start(folder.getRoot(), 0);
        try {
            BusinessManager business = ServiceLocator.get(BusinessManager.class);
            UPnPDevice answering = new UPnPDevice("Drive", nas.getBaseUrl(), false, false);
            Bundle bundle = new Bundle();
            bundle.putSerializable("scan_config", new ScanResult("Home", NetworkType.WiFi,
                    Arrays.asList(DeviceSource.LAN_HISTORY), new ArrayList<Device2>(Arrays.asList(answering))));

            business.syncController.dispatchToService(bundle);
            JobRequest request = JobManager.instance().getAllJobRequestsForTag("seagate_scanning_tag").iterator().next();
            Service service = Robolectric.setupService(PlatformJobService.class);
            new JobProxy.Common(service, new JobCat("test"), request.getJobId())
                    .executeJobRequest(request, request.getTransientExtras());

            long end = System.currentTimeMillis() + 8000;
            while (!business.mediaHolder.getDevices().contains(answering) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(business.mediaHolder.getDevices().contains(answering));
        } finally {
            nas.stop();
        }
    }
}
