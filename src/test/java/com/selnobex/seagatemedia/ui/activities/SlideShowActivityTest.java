package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.selnobex.seagatemedia.ui.actions.VideoPlayAction;
import com.selnobex.seagatemedia.ui.fragments.AllPhotosFragment;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** K1: choosing photos of a list opens the slideshow on them. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    @Test
    public void choosingPhotosOpensTheSlideshow() throws Exception {
        TasksActivity screen = Robolectric.buildActivity(TasksActivity.class).setup().get();
        AllPhotosFragment list = new AllPhotosFragment();
        screen.getSupportFragmentManager().beginTransaction().add(list, "photos").commitNow();
        List<ImageFile> photos = new ArrayList<>();
        for (String name : new String[] {"sun.jpg", "sand.jpg"}) {
            File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[] {1, 2, 3});
            photos.add(new ImageFile(name, f.getPath(), CloudProvider.NONE, null, name, null, 3, name, 0));
        }

        new VideoPlayAction(list).onItemsClick(photos, photos.get(1), false);

        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), show.getComponent().getClassName());
        SlideShowActivity slideshow = Robolectric.buildActivity(SlideShowActivity.class, show).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(slideshow.isFinishing());
    }
}
