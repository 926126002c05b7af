package com.selnobex.seagatemedia.data.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nas.NasStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * B1 underneath the drive's folder screen: the list of a folder on the drive (the stand-in drive
 * serving a temporary folder) is loaded page by page by the list's presenter and each entry
 * becomes a folder or file row.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NasStandIn nas;

    @After
    public void stopDrive() {
        if (nas != null) {
            nas.stop();
        }
    }

    @Test
    public void driveFolderListsItsFoldersAndFiles() throws Exception {
        File share = folder.newFolder("Public");
        new File(share, "Movies").mkdir();
        Files.write(new File(share, "readme.xyz").toPath(), "hello".getBytes());
        nas = NasStandIn.start(folder.getRoot(), 0);
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        business.mediaState.setPrimaryServer(new UPnPDevice("drive", nas.getBaseUrl(), false, false));

        ContentArguments.RemoteContentArguments args = new ContentArguments.RemoteContentArguments();
        args.pathUrl = "/Public";
        args.filterType = SearchScope.ALL;
        BaseConverter source = ListAdapterFactory.createAdapter(ContentListType.REMOTE_CONTENT, args);
        assertTrue(source instanceof FileListLoader);
        ItemListPresenter presenter = (ItemListPresenter) source.getHost();
        final List<LoadInfo> batches = new ArrayList<>();
        presenter.setContentListener(new ContentListener() {
            @Override
            public void onItemSelected(Direction direction) {
            }

            @Override
            public void onItemsUpdated(LoadInfo loadInfo) {
                batches.add(loadInfo);
            }
        });

        presenter.load(Direction.Forward);
        for (int i = 0; i < 100 && batches.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        List<FileEntry> rows = new ArrayList<>(presenter.getItems());
        assertEquals(2, rows.size());
        FileEntry movies = rows.get(0) instanceof Folder ? rows.get(0) : rows.get(1);
        FileEntry readme = rows.get(0) instanceof Folder ? rows.get(1) : rows.get(0);
        assertTrue(movies instanceof Folder);
        assertTrue(movies.getName().endsWith("/Movies"));
        assertTrue(readme instanceof HtmlItem);
        assertEquals("readme.xyz", readme.getName());
    }

    @Test
    public void partitionsAreTheDrivesTopFolders() throws Exception {
        folder.newFolder("Public");
        folder.newFolder("Backup");
        nas = NasStandIn.start(folder.getRoot(), 0);
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        business.mediaState.setPrimaryServer(new UPnPDevice("drive", nas.getBaseUrl(), false, false));

        BaseConverter source = ListAdapterFactory.createAdapter(ContentListType.REMOTE_PARTITIONS, null);
        ItemListPresenter presenter = (ItemListPresenter) source.getHost();
        presenter.load(Direction.Forward);
        for (int i = 0; i < 100 && presenter.getItems().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        List<String> names = new ArrayList<>();
        for (Object partition : presenter.getItems()) {
            String url = ((LocalFile2) partition).getName();
            names.add(url.substring(url.lastIndexOf('/') + 1));
        }
        assertEquals(Arrays.asList("Backup", "Public"), names);
    }
}
