package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.uicommon.model.RemoteAccessItem;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Past the Tap-In cutoff date the Tap-In row of the remote access list shows disabled. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessActivityTest {

    @Test
    public void tapInRowIsDisabledPastTheCutoffDate() throws Exception {
        assertTrue(SettingsPreferences.isPastCutoffDate());
        RemoteAccessActivity activity = Robolectric.buildActivity(RemoteAccessActivity.class).setup().get();
        ((BusinessManager) ServiceLocator.get(BusinessManager.class)).sourceHelper.refreshSourceList();
        for (int i = 0; i < 50 && ((ListView) activity.findViewById(R.id.remoteAccessList)).getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = (ListView) activity.findViewById(R.id.remoteAccessList);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((RemoteAccessItem) row.getTag()).getServiceType() == 0) {
                assertEquals(0.6f, row.getAlpha(), 0.001f);
                assertEquals(activity.getString(R.string.tappin_remote_access_list),
                        ((TextView) row.findViewById(R.id.remoteAccessName)).getText().toString());
            }
        }
    }
}
