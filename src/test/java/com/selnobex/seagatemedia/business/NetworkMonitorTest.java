package com.selnobex.seagatemedia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.selnobex.autoupload.service.AutoUploadService;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With a drive added by its address, the phone's Wi-Fi goes off (the status shows it) and
 * comes back; the app finds the saved drive again and reconnects to it by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wifiOffShowsItsStatusAndTheScanFindsTheSavedDriveOnceItIsBack() throws Exception {
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The system binds the auto-upload service that hears the same broadcasts.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutoUploadService.class),
                    Robolectric.setupService(AutoUploadService.class).onBind(null));
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager.getActiveNetworkInfo();
            network(app, wifi);
            network(app, null);
            String status = app.getString(R.string.param_template_connection_status);
            assertTrue("the status shows the network off", DriveScreens.idleUntil(() ->
                    BaseActivity.getUiTemplateTags().getInt(status, -1) == NetworkStatus.OFF.ordinal(), 20000));

            network(app, wifi);
            BusinessManager business = ServiceLocator.get(BusinessManager.class);
            assertTrue("the saved drive is connected again", DriveScreens.idleUntil(() -> {
                // The system runs the scan job the app scheduled.
                for (JobRequest request : JobManager.instance().getAllJobRequestsForTag("seagate_scanning_tag")) {
                    new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("scan"), request.getJobId())
                            .executeJobRequest(request, request.getTransientExtras());
                }
                return BaseActivity.getUiTemplateTags().getInt(status, -1) == NetworkStatus.CONNECTED_TO_MEDIA_SERVER.ordinal();
            }, 20000));
            assertEquals("http://" + drive.address(), business.networkStateManager.getActiveDevice().getUrl());
        } finally {
            drive.close();
        }
    }

    /** The phone's network changes as the system reports it. */
    private static void network(Application app, NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null));
        DriveScreens.idleUntil(() -> false, 1000);
    }
}
