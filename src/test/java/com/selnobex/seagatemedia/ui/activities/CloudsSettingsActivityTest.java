package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.fragments.CloudStorageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * R5: the cloud settings open on the list of clouds; linking Google Drive is refused while the
 * connected drive does not offer the token API (none is connected here).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudsSettingsActivityTest {

    @Test
    public void cloudListShowsAndGoogleDriveLinkNeedsADriveThatSupportsIt() {
        CloudsSettingsActivity activity = Robolectric.buildActivity(CloudsSettingsActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.cloudFragment) instanceof CloudStorageFragment);
        activity.onUnlinkedCloudSelected(1);
        assertEquals(activity.getString(R.string.update_firmware_drive_access), ShadowToast.getTextOfLatestToast());
    }
}
