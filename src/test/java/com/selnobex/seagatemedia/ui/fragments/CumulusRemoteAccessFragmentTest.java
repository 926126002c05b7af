package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.ui.activities.RemoteAccessActivity;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Cumulus sign-in screen refuses an empty field, and a sign-in runs through
 * WanSessionManager and the SDK stand-in and is not accepted, which the user is told.
 */
@RunWith(RobolectricTestRunner.class)
public class CumulusRemoteAccessFragmentTest {

    @Test
    public void emptyFieldIsRefusedAndSignInFails() throws Exception {
        RemoteAccessActivity activity = Robolectric.buildActivity(RemoteAccessActivity.class).setup().get();
        activity.onUnlinkedRemoteAccessSelected(1);
        shadowOf(Looper.getMainLooper()).idle();

        EditText username = (EditText) activity.findViewById(R.id.username);
        EditText password = (EditText) activity.findViewById(R.id.password);
        Button signIn = (Button) activity.findViewById(R.id.signInOut);
        username.setText("user@example.com");
        password.setText("");
        assertFalse(signIn.isEnabled());
        password.setText("secret1");
        assertTrue(signIn.isEnabled());

        signIn.performClick();
        for (int i = 0; i < 100 && !WanJniDiscovery.getInstance().isStarted(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WanJniDiscovery.getInstance().isSignedIn());
        assertFalse(((AppPreferences) ServiceLocator.get(AppPreferences.class)).areCumulusCredentialsValid());
        assertEquals("Unable to connect to Personal Cloud over the Internet. Please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
