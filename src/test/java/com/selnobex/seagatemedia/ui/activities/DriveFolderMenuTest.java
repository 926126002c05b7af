package com.selnobex.seagatemedia.ui.activities;

import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.menu;
import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.tapDrawerRow;
import static com.selnobex.seagatemedia.ui.activities.SectionSpinnerTest.library;
import static com.selnobex.seagatemedia.ui.activities.SectionSpinnerTest.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.dialogs.CreateFolderDialog;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A drive folder's menu adds a new folder there (a name it holds already is refused) and
 * searches in it.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveFolderMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DriveScreens drive;

    @After
    public void tearDown() {
        if (drive != null) {
            drive.close();
        }
    }

    @Test
    public void newFolderAndSearchInADriveFolder() throws Exception {
        drive = library(folder.getRoot());
        MainActivity main = drive.main();
        tapDrawerRow(main, "Partition Docs");
        DriveScreens.idleUntil(() -> listed(main).contains("Work"), 5000);
        assertTrue(main.getTopFragment() instanceof RemoteContentFragment);

        menu(main).performIdentifierAction(R.id.action_new_folder, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CreateFolderDialog.TAG);
        // a name the folder holds already is refused with the drive's failure
        EditText name = dialog.getDialog().findViewById(R.id.fileNameInput);
        name.setText("Work");
        dialog.getDialog().findViewById(R.id.btn_affirmative).performClick();
        TextView error = dialog.getDialog().findViewById(R.id.error_message);
        assertTrue(DriveScreens.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals(main.getString(R.string.folder_name_exists), error.getText().toString());
        // a new one is made, and shows in the list when its job ends
        name.setText("Plans");
        dialog.getDialog().findViewById(R.id.btn_affirmative).performClick();
        File plans = new File(folder.getRoot(), "Docs/Plans");
        assertTrue(DriveScreens.idleUntil(() -> plans.isDirectory() && listed(main).contains("Plans"), 10000));
        // a '+' in the typed name is kept as typed
        menu(main).performIdentifierAction(R.id.action_new_folder, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment again = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CreateFolderDialog.TAG);
        ((EditText) again.getDialog().findViewById(R.id.fileNameInput)).setText("C++ Notes");
        again.getDialog().findViewById(R.id.btn_affirmative).performClick();
        File notes = new File(folder.getRoot(), "Docs/C++ Notes");
        assertTrue(DriveScreens.idleUntil(() -> notes.isDirectory() && listed(main).contains("C++ Notes"), 10000));

        Menu menu = menu(main);
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        menu.performIdentifierAction(R.id.action_search, 0);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(ContentListType.SEARCH_FILE_SYSTEM_META.ordinal(),
                search.getIntExtra(main.getString(R.string.param_current_data_type), -1));
        assertEquals(((RemoteContentFragment) main.getTopFragment()).getCurrentUrl(),
                search.getStringExtra(main.getString(R.string.param_advance_search_folder_url)));
    }
}
