/*
 * Lists the photos of one album and turns each ServerFile into an ImageFile. createFilePage checks
 * the NAS firmware generation and picks one of four request types. It also records which family it
 * picked on the host through setRefreshing. convert reads that flag back with isRefreshing to
 * decide where the display title comes from and whether to strip its extension. The title rule
 * therefore depends on the most recent createFilePage call on the same host.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.ListRequest;
import com.selnobex.seagatemedia.data.request2.PhotoAlbumDetailsRequest;
import com.selnobex.seagatemedia.data.request2.PhotoRequest;
import com.selnobex.seagatemedia.data.request2.SearchRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class PhotoFileDataSource extends BaseConverter<ImageFile, ServerFile, ItemListPresenter> {

    public PhotoFileDataSource(ItemListPresenter displayHost, String albumTitle) {
        super(displayHost);
        // PHOTO section, with the album title in the third key slot.
        MediaKey mediaKey = new MediaKey(ContentSection.PHOTO, null, albumTitle, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int pageSize) {
        return createFilePage(params, start, pageSize);
    }


    public ApiRequest createFilePage(LoadParams params, int start, int pageSize) {
        // When the firmware check passes, the newer request family is used and the flag is set to
        // true.
        if (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW,
                NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
            getHost().setRefreshing(true);
            // A non-null key selects the album details request. Otherwise a general photo request
            // is built.
            if (params.getFilter().key != null) {
                return new PhotoAlbumDetailsRequest(params, start, pageSize);
            }
            return new PhotoRequest(params, start, pageSize);
        } else {
            // Older firmware sets the flag to false. A non-null title turns the request into a
            // search, and otherwise a plain listing is requested.
            getHost().setRefreshing(false);
            if (params.getFilter().title != null) {
                return new SearchRequest(params, start, pageSize);
            }
            return new ListRequest(params, start, pageSize);
        }
    }

    @Override
    public ImageFile convert(ServerFile response) {
        ItemListPresenter presenter = getHost();
        String fileName;
        // The newer path takes the display title from the server's title field. The older path
        // takes it from the file name.
        if (presenter.isRefreshing()) {
            fileName = response.getTitle();
        } else {
            fileName = response.getName();
        }
        String title;
        if (fileName != null) {
            title = fileName.trim();
        } else {
            // A null value stays null here and becomes "#Unknown" below.
            title = fileName;
        }
        // An empty result becomes "#Unknown", and a title with no dot is kept. A dotted title has
        // its extension removed only on the older path, so on the newer path "beach.jpg" is kept
        // as is.
        if (TextUtils.isEmpty(title) || !title.contains(".")) {
            if (TextUtils.isEmpty(title)) {
                title = "#Unknown";
            }
        } else if (!presenter.isRefreshing()) {
            title = MediaUtils2.removeFileExtension(title, false);
        }
        CloudProvider dropbox = CloudProvider.NONE;
        // A sync code of 1 or 3 marks Dropbox.
        if (response.getDropboxSync() == 3 || response.getDropboxSync() == 1) {
            dropbox = CloudProvider.DROPBOX;
        }
        CloudProvider googleDrive = dropbox;
        // Drive overrides Dropbox when both are set.
        if (response.getGoogleDriveSync() == 3 || response.getGoogleDriveSync() == 1) {
            googleDrive = CloudProvider.GOOGLE_DRIVE;
        }
        String thumbUrl;
        if (TextUtils.isEmpty(response.getThumbUrl())) {
            thumbUrl = null;
        } else {
            thumbUrl = getBaseUrl() + response.getThumbUrl();
        }
        String fileType;
        // Extension field first (dots removed, lower-cased), then the name, then the URL, and null
        // if none has one.
        if (response.getExtension() != null) {
            fileType = response.getExtension().replace(".", "").toLowerCase();
        } else if (MediaUtils2.getFileExtension(response.getName()) != null) {
            fileType = MediaUtils2.getFileExtension(response.getName()).toLowerCase();
        } else if (MediaUtils2.getFileExtension(response.getUrl()) != null) {
            fileType = MediaUtils2.getFileExtension(response.getUrl()).toLowerCase();
        } else {
            fileType = null;
        }
        String baseUrl = getBaseUrl();
        String path = response.getUrl();
        String fileName2;
        // The file name is always taken from the raw name, separately from the display title
        // derived above.
        if (!TextUtils.isEmpty(response.getName())) {
            fileName2 = response.getName();
        } else {
            fileName2 = "#Unknown";
        }
        String orientation;
        if (!TextUtils.isEmpty(response.getOrientation())) {
            orientation = response.getOrientation();
        } else {
            orientation = "";
        }
        // The relative path is kept both as is and with the base URL prefixed.
        return new ImageFile(
                path,
                baseUrl + path, googleDrive, thumbUrl, fileName2, title,
                response.getSize(), fileType, response.getCreationTime(), orientation
        );
    }
}
