package com.selnobex.seagatemedia.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.Port80;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

import de.greenrobot.event.EventBus;

import java.nio.channels.FileLock;

import nas.NasStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * C3: the dialog's own check refuses empty and malformed addresses; a typed address goes out as
 * UI_CHECK_MANUAL_IP_BTN_CLICKED (as MainActivity sends it) and comes back as CMD_MANUAL_IP_CHECKED:
 * "failed" while nothing answers, the drive once the stand-in listens there (the dialog's address
 * has no port, so the stand-in takes the drive's port 80).
 */
@RunWith(RobolectricTestRunner.class)
public class AddManualIPDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private volatile Bundle checked;
    private volatile String expectedKey;

    public void onEvent(DocumentRequest request) {
        if (request.getModel() == BusEvents.UiCommand.CMD_MANUAL_IP_CHECKED
                && request.getExtras().get(expectedKey) != null) {
            checked = request.getExtras();
        }
    }

    @Test
    public void refusesMalformedAddressesAndChecksTheTypedOne() throws Exception {
        AddManualIPDialog dialog = new AddManualIPDialog();
        assertFalse(dialog.isValidIp(""));
        assertFalse(dialog.isValidIp("127.0.0"));
        assertFalse(dialog.isValidIp("127.0.0.256"));
        assertFalse(dialog.isValidIp("127.0.0.1:8080"));
        assertTrue(dialog.isValidIp("127.0.0.1"));

        FileLock port80 = Port80.lock();
        EventBus.getDefault().register(this);
        try {
            assertEquals("failed", check("manual_lan_ip_check_error").getString("manual_lan_ip_check_error"));

            NasStandIn nas = NasStandIn.start(folder.getRoot(), 80);
            try {
                UPnPDevice drive = (UPnPDevice) check("manual_lan_ip_device_found").getSerializable("manual_lan_ip_device_found");
                assertEquals("http://127.0.0.1", drive.getUrl());
                assertTrue(drive.isManualAdded());
            } finally {
                nas.stop();
            }
        } finally {
            EventBus.getDefault().unregister(this);
            port80.release();
        }
    }

    private Bundle check(String key) throws InterruptedException {
        checked = null;
        expectedKey = key;
        Bundle extras = new Bundle();
        extras.putString(RuntimeEnvironment.getApplication().getString(R.string.param_manual_ip), "127.0.0.1");
        EventBus.getDefault().post(new DocumentRequest(BusEvents.UiEvent.UI_CHECK_MANUAL_IP_BTN_CLICKED, extras));
        long end = System.currentTimeMillis() + 60000;
        while (checked == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return checked;
    }
}
