package com.selnobex.seagatemedia.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.network.NetworkBroadcastReceiver;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.util.ServiceLocator;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * C6: the monitor the application registers follows a phone network change (and passes it on to
 * the scan job); the answer to the mobile-data question decides whether mobile data may be used.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void followsNetworkChangesAndTheMobileDataAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        assertSame(business.scanController, ServiceLocator.get(NetworkMonitor.class));

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkBroadcastReceiver receiver = new NetworkBroadcastReceiver();
        shadowOf(manager).setActiveNetworkInfo(null);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The monitor's own receiver gets the change (the other receivers it registers serve auto-upload).
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JobManager.instance().getAllJobRequestsForTag("seagate_scanning_tag").isEmpty());

        business.scanController.setNetworkType(NetworkType.Mobile);
        assertTrue(business.mediaHolder.shouldAskMobileData());
        EventBus.getDefault().post(new DocumentRequest(BusEvents.UiEvent.UI_MOBILE_DATA_DENIED, null));
        long end = System.currentTimeMillis() + 5000;
        while (!business.mediaHolder.isWifiOnly() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(business.mediaHolder.isWifiOnly());
        assertFalse(business.mediaHolder.shouldAskMobileData());
    }
}
