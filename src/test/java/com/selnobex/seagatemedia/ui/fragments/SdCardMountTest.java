package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.PhoneScreens;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * An SD card is mounted while the app runs: the app's storage receiver hears it, an alert
 * tells of the card, and a tap on it lists the card's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardMountTest.CardSlot.class)
public class SdCardMountTest {

    /** Robolectric's context knows one external volume; this one adds the card once it is in. */
    @Implements(className = "android.app.ContextImpl")
    public static class CardSlot extends ShadowContextImpl {
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            return card == null ? super.getExternalFilesDirs(type) : new File[] {getExternalFilesDir(type), new File(card, type)};
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aMountedCardIsAnnouncedAndItsFilesListed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneScreens.idle(500);
        File root = tmp.newFolder("sdcard1");
        CardSlot.card = new File(root, "Android/data/" + main.getPackageName() + "/files");
        File photo = new File(CardSlot.card, Environment.DIRECTORY_DOWNLOADS + "/beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[300]);
        try {
            // the system's broadcast; Robolectric registers the manifest's filter without its file
            // scheme, so it takes the action alone (the receiver passes on a null path)
            main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
            ListView alerts = main.findViewById(R.id.notificationsList);
            int[] row = {-1};
            assertTrue("the card is announced", DriveScreens.idleUntil(() -> (row[0] = cardRow(alerts)) >= 0, 60000));
            shadowOf(alerts).performItemClick(row[0]);
            PhoneScreens.await(main.getString(R.string.menufrag_on_sd_card));
            PhoneScreens.await("beach");
        } finally {
            CardSlot.card = null;
        }
    }

    private static int cardRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Alert) list.getAdapter().getItem(i)).getType() == NotificationType.SDCARD_AVAILABLE) {
                return i;
            }
        }
        return -1;
    }
}
