package com.selnobex.seagatemedia.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.display.FileOperationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rename: the name dialog refuses an empty or unchanged name and characters a name can't hold,
 * and hands a new name on to its host.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericFileDialogTest {

    /** Stands for the screen that opens the dialog (it must implement RenameListener). */
    public static class Host extends AppCompatActivity implements GenericFileDialog.RenameListener {
        String name;
        FileOperationType type;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onRenameConfirmed(String newName, FileOperationType dialogType) {
            name = newName;
            type = dialogType;
        }
    }

    @Test
    public void renameRefusesEmptyUnchangedAndInvalidNamesAndHandsOnANewOne() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        GenericFileDialog dialog = GenericFileDialog.newInstance(host, FileOperationType.RENAME_FILE);
        dialog.setOriginalName("notes.txt");
        dialog.show(host.getSupportFragmentManager(), GenericFileDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = dialog.getDialog().findViewById(R.id.fileNameInput);
        Button ok = dialog.getDialog().findViewById(R.id.btn_affirmative);

        input.setText("");
        assertFalse(ok.isEnabled());
        input.setText("notes.txt");
        assertFalse(ok.isEnabled());

        input.setText("report.txt");
        assertTrue(ok.isEnabled());
        input.getText().append("?");
        assertEquals("report.txt", input.getText().toString());
        assertNotNull(input.getError());

        ok.performClick();
        assertEquals("report.txt", host.name);
        assertEquals(FileOperationType.RENAME_FILE, host.type);
    }
}
