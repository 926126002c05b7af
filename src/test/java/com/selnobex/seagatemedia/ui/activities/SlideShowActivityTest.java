package com.selnobex.seagatemedia.ui.activities;

import static com.selnobex.seagatemedia.PhoneScreens.await;
import static com.selnobex.seagatemedia.PhoneScreens.idle;
import static com.selnobex.seagatemedia.PhoneScreens.openPhoneFolder;
import static com.selnobex.seagatemedia.PhoneScreens.phoneFile;
import static com.selnobex.seagatemedia.PhoneScreens.started;
import static com.selnobex.seagatemedia.PhoneScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.ui.enums.TransitionType;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** A phone photo opens the slideshow; its options drawer changes the timing, transition and loop of the show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SlideShowActivityTest {

    @Test
    public void optionsChangeTheRunningShow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceLocator.get(PermissionManager.class).refreshPermissions();
        for (String name : new String[] {"sun.jpg", "sand.jpg", "sea.jpg"}) {
            phoneFile("DCIM/" + name, 3);
        }
        openPhoneFolder("DCIM");
        tap("JPG");
        SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, started(SlideShowActivity.class)).setup().get();
        idle(500);

        slides.onOptionsItemSelected(new RoboMenuItem(R.id.slideshow));
        idle(500);
        tap(slides.getString(R.string.slideshow_transition));
        tap("Cube");
        tap(slides.getString(R.string.slideshow_timing));
        tap("10 " + slides.getString(R.string.seconds));
        tap(slides.getString(R.string.slideshow_loop));
        assertTrue(await(slides.getString(R.string.on)).getVisibility() == View.VISIBLE);
        slides.onOptionsItemSelected(new RoboMenuItem(R.id.slideshow));
        idle(1000);

        SlideShowContentLayout show2 = slides.getContentLayout();
        assertEquals(10000, show2.getAnimationDuration());
        assertTrue(show2.isRepeatOn());
        java.lang.reflect.Field t = SlideShowContentLayout.class.getDeclaredField("transitionType");
        t.setAccessible(true);
        assertEquals(TransitionType.CUBE, t.get(show2));
    }
}
