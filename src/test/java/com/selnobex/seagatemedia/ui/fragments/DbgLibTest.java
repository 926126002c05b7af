package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.listing.BaseConverter;
import com.selnobex.seagatemedia.data.listing.ListAdapterFactory;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.util.ServiceLocator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgLibTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    @Test public void dbg() throws Exception {
        LibraryDrive d = new LibraryDrive(folder.getRoot());
        BusinessManager bm = ServiceLocator.get(BusinessManager.class);
        System.err.println("DBG base " + bm.actionController.getBaseUrl());
        BaseConverter c = ListAdapterFactory.createAdapter(ContentListType.VIDEOS_ALL, null);
        System.err.println("DBG conv " + c + " req " + c.getHost().getRequest());
        Object task = c.loadPage(c.getHost().getRequest(), 0, 10);
        System.err.println("DBG task " + task);
        Object r = ((com.selnobex.seagatemedia.data.task.NetworkTask) task).executeTaskSync();
        System.err.println("DBG resp " + r);
        bm.gestureController.getScanHelper().load(ContentListType.VIDEOS_ALL, null, null, true, false);
        System.err.println("DBG loaded");
        System.err.println("DBG items " + d.awaitItems(ContentListType.VIDEOS_ALL).size());
        d.close();
    }
}
