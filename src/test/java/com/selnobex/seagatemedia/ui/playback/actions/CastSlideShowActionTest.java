package com.selnobex.seagatemedia.ui.playback.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.selnobex.goflexsatellite.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.ui.actions.ActionFactory;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.ui.dialogs.CastDisconnectedAlertDialog;
import com.selnobex.seagatemedia.ui.dialogs.QueueDialog;
import com.selnobex.seagatemedia.ui.fragments.AllPhotosFragment;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A photo played while a Chromecast is connected starts the cast slideshow; when the device goes away the screen says so and the slideshow falls back to this device. */
@RunWith(RobolectricTestRunner.class)
public class CastSlideShowActionTest {

    @Test
    public void castsTheSlideshowAndReportsTheLostDevice() throws Exception {
        ActivityController<TasksActivity> lists = Robolectric.buildActivity(TasksActivity.class).setup();
        TasksActivity screen = lists.get();
        AllPhotosFragment list = new AllPhotosFragment();
        screen.getSupportFragmentManager().beginTransaction().add(list, "photos").commitNow();
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/sun.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        ImageFile photo = new ImageFile("sun.jpg", file.getPath(), CloudProvider.NONE, null, "sun.jpg", null, 3, "sun.jpg", 0);

        MediaRouter router = MediaRouter.getInstance(screen);
        for (MediaRouter.RouteInfo r : router.getRoutes()) {
            if (CastDevice.getFromBundle(r.getExtras()) != null) r.select();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReceiverType.CHROMECAST, CastLaunchManager.getInstance().getCastingDevice());

        QueueAction action = ActionFactory.createPlayerAction(list, photo);
        assertTrue(action instanceof CastSlideShowAction);
        action.play(photo);
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), show.getComponent().getClassName());
        lists.pause();
        ActivityController<SlideShowActivity> slides = Robolectric.buildActivity(SlideShowActivity.class, show).setup();

        ((VideoCastManager) VideoCastManager.getCastManager()).onConnectionFailed(new ConnectionResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VideoCastManager.getInstance().isConnected());
        assertEquals(ReceiverType.NONE, CastLaunchManager.getInstance().getCastingDevice());
        assertNotNull(slides.get().getSupportFragmentManager().findFragmentByTag(CastDisconnectedAlertDialog.TAG));
        slides.get().finish();
        slides.pause().stop().destroy();
        lists.resume();

        // Without a device the photo asks first; the app's choice plays the slideshow here.
        action.play(photo);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(QueueDialog.TAG);
        ask.getView().findViewById(R.id.btn_affirmative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SlideShowActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
