package com.selnobex.seagatemedia.data.listing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A folder of the phone, opened from the drawer, lists its folders first, then its files
 * by name with their types, a photo with its thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void phoneFolderListsFoldersFirstThenFilesByName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        new File(dir, "Trips").mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "beach.jpg"));
        Files.write(new File(dir, "notes.xyz").toPath(), new byte[] {4});
        LibraryDrive drive = new LibraryDrive(folder.getRoot());
        try {
            drive.open("On " + Build.MODEL);
            LibraryDrive.tap(drive.main, "Pictures");
            List<String> rows = LibraryDrive.rows(drive.main, 3);
            int beach = rows.size() - 2;
            assertTrue(rows.toString(), rows.get(beach - 1).startsWith("Trips | ") && rows.get(beach).startsWith("beach | ")
                    && rows.get(beach).endsWith("| JPG | 69B") && rows.get(beach + 1).startsWith("notes | "));
            RecyclerView list = LibraryDrive.find(drive.main.getWindow().getDecorView(), RecyclerView.class);
            ImageView thumbnail = LibraryDrive.row(list, beach).findViewById(R.id.thumbnail);
            assertTrue(DriveScreens.idleUntil(() -> thumbnail.getDrawable() != null, 10000));
        } finally {
            drive.close();
        }
    }
}
