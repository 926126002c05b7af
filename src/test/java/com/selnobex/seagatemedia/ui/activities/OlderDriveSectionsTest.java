package com.selnobex.seagatemedia.ui.activities;

import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.tapDrawerRow;
import static com.selnobex.seagatemedia.ui.activities.SectionSpinnerTest.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/** On drives of three generations each library section opens from the drawer and lists its file, with the spinner where the firmware gives one. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OlderDriveSectionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final String revision;
    /** Per section (videos, photos, music, documents): 1 where the firmware gives the spinner. */
    private final String spinners;

    public OlderDriveSectionsTest(String revision, String spinners) {
        this.revision = revision;
        this.spinners = spinners;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> revisions() {
        return Arrays.asList(new Object[][] {{"1.3.7.003", "0010"}, {"2.1.0.100", "0110"}, {"5.4.5.311", "1111"}});
    }

    @Test
    public void eachSectionOpensAndListsItsFile() throws Exception {
        System.setProperty("nas.revision", revision);
        DriveScreens drive = SectionSpinnerTest.library(folder.getRoot());
        try {
            MainActivity main = drive.main();
            int[] sections = {R.string.menufrag_videos, R.string.menufrag_photos, R.string.menufrag_music, R.string.menufrag_documents};
            String[] files = {"beach", "sun", "one", "report"};
            for (int s = 0; s < sections.length; s++) {
                tapDrawerRow(main, main.getString(sections[s]));
                String file = files[s];
                DriveScreens.idleUntil(() -> listed(main).contains(file), 5000);
                assertTrue(listed(main), listed(main).contains(file));
                assertEquals(file, spinners.charAt(s) == '1',
                        LibraryDrive.find(main.findViewById(android.support.v7.appcompat.R.id.action_bar), Spinner.class) != null);
            }
        } finally {
            drive.close();
            System.clearProperty("nas.revision");
        }
    }
}
