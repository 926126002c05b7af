package com.selnobex.seagatemedia.data.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.response.PagedListResponse;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.ShareItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * B5, the listing engine: the factory picks the source of a list type, the source's page request
 * lists the folder and the source turns each listed file into the model its row shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void phoneFolderPageListsFoldersFirstAsModels() throws Exception {
        File dir = folder.newFolder("Download");
        new File(dir, "Trips").mkdir();
        Files.write(new File(dir, "beach.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(dir, "notes.xyz").toPath(), new byte[] {4});
        ContentArguments.LocalContentArguments args = new ContentArguments.LocalContentArguments();
        args.path = dir.getPath();

        BaseConverter source = ListAdapterFactory.createAdapter(ContentListType.LOCAL_CONTENT, args);

        assertTrue(source instanceof LocalFileSource);
        ItemListPresenter presenter = (ItemListPresenter) source.getHost();
        NetworkTask page = source.loadPage(presenter.getRequest(), 0, 20);
        page.execute();
        List<FileEntry> rows = new ArrayList<>();
        for (Object item : ((PagedListResponse) page.getResponse()).getItems()) {
            rows.add((FileEntry) source.convert((ServerItem) item));
        }
        assertEquals(3, rows.size());
        assertTrue(rows.get(0) instanceof ShareItem);
        assertEquals("Trips", rows.get(0).getName());
        assertTrue(rows.get(0).isDirectory());
        assertTrue(rows.get(1) instanceof ImageFile);
        assertEquals(new File(dir, "beach.jpg").getPath(), rows.get(1).getPath());
        assertTrue(rows.get(2) instanceof HtmlItem);
        assertEquals("notes", rows.get(2).getName());
        assertEquals("XYZ", ((HtmlItem) rows.get(2)).getExtension());
    }
}
