/*
 * Lists the image files for one title string and turns each ServerFile the server returns into an
 * ImageFile for an ItemListPresenter. The constructor turns sorting off on the host and stores the
 * load parameters there. The host then calls loadPage for each page and convert for each record.
 * The conversion reduces the sync codes to one cloud provider, adds the base URL to relative
 * paths, and puts placeholders in missing text fields.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request2.PhotoPlaylistPhotosRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class AllFileDataSource extends BaseConverter<ImageFile, ServerFile, ItemListPresenter> {

    public AllFileDataSource(ItemListPresenter displayHost, String imageTitle) {
        super(displayHost);
        getHost().setSortEnabled(false);
        // The title goes into the second MediaKey slot, and the other four slots stay null.
        MediaKey mediaKey = new MediaKey(null, imageTitle, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.DEFAULT, SortField.DEFAULT);
        // The request is stored on the host, not run here. Pages come later through loadPage.
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int pageSize) {
        // start and pageSize are passed on unchanged, so the caller does the paging arithmetic.
        return new PhotoPlaylistPhotosRequest(params, start, pageSize);
    }

    @Override
    public ImageFile convert(ServerFile response) {
        CloudProvider dropbox = CloudProvider.NONE;
        // A sync code of 1 or 3 marks the file as synced to Dropbox. Any other code leaves NONE.
        if (response.getDropboxSync() == 3 || response.getDropboxSync() == 1) {
            dropbox = CloudProvider.DROPBOX;
        }
        // The Drive check starts from the Dropbox result. A file synced to both therefore ends up
        // GOOGLE_DRIVE, and one synced only to Dropbox stays DROPBOX. Only this combined value is
        // passed on.
        CloudProvider googleDrive = dropbox;
        if (response.getGoogleDriveSync() == 3 || response.getGoogleDriveSync() == 1) {
            googleDrive = CloudProvider.GOOGLE_DRIVE;
        }
        String thumbUrl;
        // A null or empty thumbnail path gives a null URL, not the bare base URL.
        if (TextUtils.isEmpty(response.getThumbUrl())) {
            thumbUrl = null;
        } else {
            thumbUrl = getBaseUrl() + response.getThumbUrl();
        }
        String fileTitle;
        if (!TextUtils.isEmpty(response.getTitle())) {
            fileTitle = response.getTitle();
        } else {
            fileTitle = "#Unknown";
        }
        String fileType;
        // The type comes from the explicit extension field with its dots removed and lower-cased,
        // so ".JPG" becomes "jpg". Failing that, it is parsed from the name, then from the URL,
        // and is null when none of them yields one.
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
        String url = response.getUrl();
        String fileName;
        if (!TextUtils.isEmpty(response.getName())) {
            fileName = response.getName();
        } else {
            fileName = "#Unknown";
        }
        String orientation;

        if (!TextUtils.isEmpty(response.getOrientation())) {
            orientation = response.getOrientation();
        } else {
            orientation = "";
        }
        // Both the relative URL and its base-URL-prefixed absolute form are kept, together with
        // the server's deleted flag.
        return new ImageFile(
                url,
                baseUrl + url, googleDrive, thumbUrl, fileName, fileTitle,
                response.getSize(), fileType, response.getCreationTime(), response.getIsDeleted(), orientation
        );
    }
}
