package com.selnobex.seagatemedia.businesscommon.store;

import static org.junit.Assert.assertEquals;

import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A transfer is kept in the app's database ("phoenix"), so the store of a later start reads
 * it back with its state.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileStoreTest {

    @Test
    public void aTransferOutlivesItsStore() {
        DownloadFileStore store = new DownloadFileStore("drive-1");
        ServiceLocator.register(DownloadFileStore.class, store);
        DownloadFile download = new DownloadFile();
        download.setServerId("drive-1");
        download.setFilePath("/Docs/a.txt");
        download.setFileName("a.txt");
        download.setRelativeUrl("a.txt");
        download.setEntryType("CloudDocument");
        download.setSize(10L);
        download.setState(TransferControl.TransferState.PAUSED);
        download.save();

        DownloadFileStore later = new DownloadFileStore("drive-1");
        List<DownloadFile> rows = later.getPersistentStore().listByFilter("server_id='drive-1'");
        assertEquals(1, rows.size());
        assertEquals("/Docs/a.txt", rows.get(0).getUrl());
        assertEquals(TransferControl.TransferState.PAUSED, rows.get(0).getState());
    }
}
