package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** T8: the help screen lists the help topics. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpListsTheAvailableTopics() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.helpListView);
        assertEquals(HelpTopic.getAvailable().size(), list.getAdapter().getCount());
    }
}
