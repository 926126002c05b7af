package com.selnobex.seagatemedia.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.RemoteAccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On mobile data, signing in to remote access from the connection screen first asks to use mobile data. */
@RunWith(RobolectricTestRunner.class)
public class MobileDataDialogTest {

    @Test
    public void asksToUseMobileDataThenOpensRemoteAccess() {
        MainActivity main = DriveScreens.startApp(ConnectivityManager.TYPE_MOBILE);
        DriveScreens.tapAction(main, R.string.conn_actions_remote_access_login);
        DialogFragment[] ask = new DialogFragment[1];
        assertTrue("the app asks to use mobile data", DriveScreens.idleUntil(() -> (ask[0] = (DialogFragment) main
                .getFragmentManager().findFragmentByTag(MobileDataDialog.TAG)) != null && ask[0].getView() != null, 20000));
        assertEquals(main.getString(R.string.cirrus_mobile_data_confirmation_message),
                ((TextView) ask[0].getView().findViewById(R.id.dialog_content_text_view)).getText().toString());

        ask[0].getView().findViewById(R.id.btn_affirmative).performClick();
        assertTrue("allowed, the remote access screen opens", DriveScreens.idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(RemoteAccessActivity.class.getName());
        }, 20000));
    }
}
