package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.model.ServiceVersion;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tasks screen shows its four tabs when the drive uploads and moves files, and its
 * cancel-all drops the waiting downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksActivityTest {

    @Test
    public void fourTabsAndCancelAll() throws Exception {
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        business.appState.addService(new ServiceVersion("upload"));
        final DownloadFileStore<?> store = ServiceLocator.get(DownloadFileStore.class);
        DownloadFile waiting = new DownloadFile();
        waiting.setServerId("drive-1");
        waiting.setFilePath("/Docs/a.txt");
        waiting.setFileName("a.txt");
        waiting.setRelativeUrl("a.txt");
        waiting.setEntryType("CloudDocument");
        waiting.setSize(10L);
        waiting.setState(TransferControl.TransferState.PAUSED);
        waiting.save();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TasksActivity.class)
                .putExtra("task_activity_tab", 0);
        // Screens left open by earlier tests stay subscribed to the default bus; this one gets its own.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        TasksActivity screen = Robolectric.buildActivity(TasksActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_cancel_all));
        long end = System.currentTimeMillis() + 60000;
        while (!store.getItems().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(store.getItems().isEmpty());
    }
}
