package com.selnobex.seagatemedia.data.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.request2.ListRequest;
import com.selnobex.seagatemedia.data.request2.RenameFileOrFolderRequest;
import com.selnobex.seagatemedia.data.request2.SetCloudSyncFolderRequest;
import com.selnobex.seagatemedia.data.request2.SetDropboxSyncFolderRequest;
import com.selnobex.seagatemedia.data.request2.VideoAlbumsRequest;
import com.selnobex.seagatemedia.data.response.ServerFileSimpleResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import nas.NasStandIn;

import org.apache.http.auth.AuthScope;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A request of the app reaches the connected drive (the stand-in on a free loopback port) as
 * /<name>.psp and its reply is parsed; failures of the drive read as failures.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NasStandIn drive;

    @Before
    public void connectToTheDrive() throws Exception {
        File photos = folder.newFolder("Photos");
        Files.write(new File(photos, "beach.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(folder.newFile("notes.txt").toPath(), new byte[] {4});
        drive = NasStandIn.start(folder.getRoot(), 0);
        ((BusinessManager) ServiceLocator.get(BusinessManager.class)).appState
                .setPrimaryServer(new UPnPDevice("drive", drive.getBaseUrl(), false, true));
    }

    @After
    public void stopTheDrive() {
        drive.stop();
    }

    @Test
    public void aListRequestIsAnsweredFromTheDrivesFiles() throws Exception {
        LoadParams params = new LoadParams(new MediaKey(ContentSection.PHOTO, null, null, null, null),
                new SortSpec(SortDirection.ASC, SortField.ALPHA));

        ServerFileSimpleResponse response = (ServerFileSimpleResponse) new ListRequest(params, 0, 10).executeTaskSync();

        assertTrue(response.isSuccess());
        assertEquals(1, response.getCount());
        ServerFile photo = response.getItems().get(0);
        assertEquals("beach.jpg", photo.getName());
        assertEquals("/Photos/beach.jpg", photo.getUrl());
    }

    @Test
    public void videoAlbumsAreAskedForWithoutAFilter() throws Exception {
        LoadParams params = new LoadParams(null, new SortSpec(SortDirection.ASC, SortField.ALPHA));

        ApiResponse response = (ApiResponse) new VideoAlbumsRequest(params, 0, 10).executeTaskSync();

        assertTrue(response.isSuccess());
    }

    @Test
    public void signInCredentialsAreOfferedToTheDriveOnly() {
        ServiceLocator.get(NasCredentialManager.class).saveCredentials("user", "secret");
        DefaultHttpClient client = new DefaultHttpClient();

        NasCredentialManager.configureClient(client);

        URI address = URI.create(drive.getBaseUrl());
        assertNotNull(client.getCredentialsProvider().getCredentials(new AuthScope(address.getHost(), address.getPort())));
        assertNull(client.getCredentialsProvider().getCredentials(new AuthScope("elsewhere.example", 80)));
    }

    @Test
    public void anErrorCodeOfTheDriveMakesTheReplyFail() throws Exception {
        RenameFileOrFolderRequest rename = new RenameFileOrFolderRequest(
                Collections.<String>emptyList(), Collections.singletonList("/missing.txt"), "other.txt");

        ApiResponse response = (ApiResponse) rename.executeTaskSync();

        assertFalse(response.isSuccess());
        assertEquals(ApiErrorCode.INVALID_URL_OR_NAME, response.getApiError());
    }

    @Test
    public void aSyncFolderChoiceTheDriveRefusesOrNeverGetsFails() throws Exception {
        // The drive stand-in knows no setCloudSyncFolder and answers it with 404.
        ApiResponse refused = (ApiResponse) new SetCloudSyncFolderRequest(1, Collections.singletonList("/Photos")).executeTaskSync();
        drive.stop();
        ApiResponse unsent = (ApiResponse) new SetDropboxSyncFolderRequest(Collections.singletonList("/Photos")).executeTaskSync();

        assertEquals(ErrorCode2.NOT_FOUND, refused.getStatus());
        assertFalse(unsent.isSuccess());
    }
}
