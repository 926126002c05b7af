package com.selnobex.seagatemedia.ui.activities;

import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.idleUntil;
import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.phoneContent;
import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.row;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneFolderRotationTest {

    /** Turning the phone on a phone folder keeps that folder. */
    @Test
    public void rotatingKeepsThePhoneFolder() throws Exception {
        ActivityController<MainActivity> controller = phoneContent();
        row(controller.get(), "Abroad").performClick();
        idleUntil(() -> row(controller.get(), "Rome") != null);
        controller.recreate();
        idleUntil(() -> row(controller.get(), "Rome") != null);
        assertTrue(((LocalContentFragment) controller.get().getTopFragment()).getCurrentUrl().endsWith("/Abroad"));
        assertTrue(row(controller.get(), "Rome") != null);
    }
}
