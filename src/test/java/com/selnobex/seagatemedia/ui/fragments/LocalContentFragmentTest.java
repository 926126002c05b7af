package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.uicommon.display.MainSection;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * B2 and B4: the phone's storage opened from the drawer of the main screen lists its folders and
 * files; a long press starts the selection mode and select all checks every row.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalContentFragmentTest {

    private MainActivity activity;

    @Before
    public void openPhoneStorage() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Camera").mkdirs();
        Files.write(new File(root, "song.mp3").toPath(), new byte[] {1});
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onMenuSelected(MainSection.LOCAL_CONTENT, null, "Phone", 0);
    }

    private LocalContentFragment shownList() throws InterruptedException {
        LocalContentFragment fragment = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (LocalContentFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainer);
            if (fragment != null && fragment.getDataView() != null
                    && fragment.getDataView().hasDisplayableItems()) {
                break;
            }
            Thread.sleep(50);
        }
        return fragment;
    }

    @Test
    public void drawerOpensPhoneStorageWithItsFolderAndFile() throws Exception {
        LocalContentFragment list = shownList();

        List<FileEntry> rows = list.getDataView().getDisplayableItems();
        assertEquals(2, rows.size());
        assertEquals("Camera", rows.get(0).getName());
        assertTrue(rows.get(0).isDirectory());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "song.mp3").getPath(), rows.get(1).getPath());
    }

    @Test
    public void selectAllInTheActionModeChecksEveryRow() throws Exception {
        LocalContentFragment list = shownList();

        list.startActionMode();
        list.updateItemsSelectionState(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(list.isActionModeDisplayed());
        assertEquals(list.getDataView().getDisplayableItems().size(), list.getDataView().getCheckedItemCount());
    }
}
