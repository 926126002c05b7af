package com.selnobex.seagatemedia.ui.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.Port80;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;

import java.nio.channels.FileLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the connection screen's "Add a drive by IP address": an incomplete address is refused, and
 * an address where nothing listens shows that no drive answers there.
 */
@RunWith(RobolectricTestRunner.class)
public class AddManualIPDialogTest {

    @Test
    public void refusesAnIncompleteAddressAndShowsThatNoDriveAnswers() throws Exception {
        DialogFragment dialog = DriveScreens.addByAddress();
        EditText address = (EditText) dialog.getDialog().findViewById(R.id.ipInput);
        View add = dialog.getDialog().findViewById(R.id.btn_affirmative);
        address.setText("127.0.0");
        assertFalse("an incomplete address can't be added", add.isEnabled());

        // The port-80 tests that use 127.0.0.1 wait meanwhile: nothing listens there.
        FileLock port80 = Port80.lock();
        try {
            address.setText("127.0.0.1");
            assertTrue(add.isEnabled());
            add.performClick();
            TextView error = (TextView) dialog.getDialog().findViewById(R.id.error_message);
            String noDrive = dialog.getString(R.string.manual_ip_no_server_found);
            assertTrue("the dialog shows that no drive answers", DriveScreens.idleUntil(() ->
                    error.getVisibility() == View.VISIBLE && noDrive.contentEquals(error.getText()), 20000));

            // The phone turned, the rebuilt dialog still lets the same address be tried again.
            BaseActivity before = (BaseActivity) dialog.getActivity();
            before.recreate();
            DialogFragment[] turned = new DialogFragment[1];
            assertTrue(DriveScreens.idleUntil(() -> BaseActivity.getCurrentScreen() != null && BaseActivity.getCurrentScreen() != before
                    && (turned[0] = (DialogFragment) BaseActivity.getCurrentScreen().getSupportFragmentManager()
                    .findFragmentByTag(AddManualIPDialog.TAG)) != null && turned[0].getDialog() != null, 20000));
            assertTrue("the same address can be tried again", turned[0].getDialog().findViewById(R.id.btn_affirmative).isEnabled());
        } finally {
            port80.release();
        }
    }
}
