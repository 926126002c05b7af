package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.dialogs.DeletePermissionDialog;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A music album and a playlist deleted from their lists' action bar, after the confirmation:
 * the drive's folder loses them and the list no longer shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAlbumsTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LibraryDrive drive;

    /** Long-presses the row that shows the word, deletes it from the action bar and confirms. */
    private void delete(String word) {
        View[] row = new View[1];
        assertTrue(word, DriveScreens.idleUntil(() -> (row[0] = row(word)) != null, 60000));
        row[0].performLongClick();
        DriveScreens.idleUntil(() -> false, 200);
        list().getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        DriveScreens.idleUntil(() -> false, 200);
        ((DeletePermissionDialog) drive.main.getSupportFragmentManager().findFragmentByTag(DeletePermissionDialog.TAG))
                .getDialog().findViewById(R.id.btn_affirmative).performClick();
    }

    private DataFragment<?> list() {
        return (DataFragment<?>) drive.main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private View row(String word) {
        RecyclerView list = LibraryDrive.find(drive.main.findViewById(R.id.fragmentContainer), RecyclerView.class);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = LibraryDrive.row(list, i);
            if (LibraryDrive.texts(row).contains(word)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void albumAndPlaylistDeletedFromTheirLists() throws Exception {
        drive = new LibraryDrive(tmp.getRoot());
        try {
            drive.open(drive.main.getString(R.string.menufrag_music));
            drive.view(1);
            delete("Quiet");
            File quiet = new File(tmp.getRoot(), "Music/Solo/Quiet/three.mp3");
            assertTrue(DriveScreens.idleUntil(() -> !quiet.exists() && row("Quiet") == null, 60000));
            assertTrue(row("First") != null);

            drive.view(2);
            delete("Sunday");
            File sunday = new File(tmp.getRoot(), "Playlists/Sunday.m3u");
            assertTrue(DriveScreens.idleUntil(() -> !sunday.exists() && row("Sunday") == null, 60000));
            assertTrue(row("Road trip") != null);
        } finally {
            drive.close();
        }
    }
}
