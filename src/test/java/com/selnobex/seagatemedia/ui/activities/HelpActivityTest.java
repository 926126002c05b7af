package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help screen lists the help topics, each row named as its page is titled. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpListsTheAvailableTopicsByTheirPagesTitles() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.helpListView);
        assertEquals(HelpTopic.getAvailable().size(), list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textContent);
            String page = "help/en/" + activity.getString(HelpTopic.getAvailable().get(i).getFileRes());
            try (InputStream in = activity.getAssets().open(page)) {
                String html = new String(in.readAllBytes(), "UTF-8");
                assertEquals(page, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")), row.getText().toString());
            }
        }
    }
}
