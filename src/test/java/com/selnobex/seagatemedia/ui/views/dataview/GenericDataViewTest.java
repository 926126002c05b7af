package com.selnobex.seagatemedia.ui.views.dataview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.ShareItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Selecting items: select all in the list of a folder checks its files and leaves the phone's
 * folders unchecked, and the selection follows single toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericDataViewTest {

    @Test
    public void selectAllChecksFilesButNotPhoneFolders() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GenericDataView view = new GenericDataView(activity);
        activity.setContentView(view);
        view.setup(ViewMode.LIST, true, ContentListType.LOCAL_CONTENT);
        FileEntry folder = new ShareItem("Camera", "/sdcard/Camera", "/sdcard/Camera", "Camera", "-", 0, false, false);
        FileEntry notes = new HtmlItem(null, "/sdcard/notes.xyz", CloudProvider.NONE, null, "notes", 10, "xyz", 0);
        FileEntry page = new HtmlItem(null, "/sdcard/page.html", CloudProvider.NONE, null, "page", 20, "html", 0);
        List<FileEntry> rows = Arrays.asList(folder, notes, page);
        view.addData(rows, rows.size(), new LoadInfo(Direction.Forward, false, true, false, false, false, false, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        view.setGeneralSelection(true);

        assertEquals(2, view.getCheckedItemCount());
        assertFalse(folder.isChecked());
        assertTrue(notes.isChecked() && page.isChecked());

        view.setSelection(notes, false);
        assertEquals(1, view.getCheckedItemCount());
        assertEquals(Arrays.asList(page), view.getSelectedItems());
    }
}
