/*
 * Lists the image files for one date string, sorted by date in descending order, and turns each
 * ServerFile into an ImageFile. The constructor stores the load parameters on the host. loadPage
 * hands off to createFilePage, which builds a PhotoDatesDetailsRequest from the parameters and
 * paging values. convert uses the same rules for cloud provider, thumbnail, extension and
 * placeholders as the other file converters in this package, and passes no deleted flag.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.PhotoDatesDetailsRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class FileDataSource extends BaseConverter<ImageFile, ServerFile, ItemListPresenter> {

    public FileDataSource(ItemListPresenter displayHost, String date) {
        super(displayHost);
        // The date string goes into the second key slot, and the other slots stay null.
        MediaKey mediaKey = new MediaKey(null, date, null, null, null);
        // Newest first, by date.
        SortSpec sortSpec = new SortSpec(SortDirection.DESC, SortField.DATE);
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int pageSize) {
        // Goes through the public createFilePage, which returns the same request typed as
        // ApiRequest.
        return createFilePage(params, start, pageSize);
    }


    public ApiRequest createFilePage(LoadParams params, int start, int pageSize) {
        return new PhotoDatesDetailsRequest(params, start, pageSize);
    }

    @Override
    public ImageFile convert(ServerFile response) {
        CloudProvider dropbox = CloudProvider.NONE;
        // A sync code of 1 or 3 means Dropbox. Otherwise the provider stays NONE.
        if (response.getDropboxSync() == 3 || response.getDropboxSync() == 1) {
            dropbox = CloudProvider.DROPBOX;
        }
        CloudProvider googleDrive = dropbox;
        // Drive wins over Dropbox: a file with both codes set to 1 or 3 is reported as
        // GOOGLE_DRIVE.
        if (response.getGoogleDriveSync() == 3 || response.getGoogleDriveSync() == 1) {
            googleDrive = CloudProvider.GOOGLE_DRIVE;
        }
        String thumbUrl;
        // A missing thumbnail path gives null, not just the base URL.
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
        // The order of sources is the extension field (".PNG" gives "png"), then the name, then
        // the URL. The type is null when none has an extension.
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
        // A missing orientation becomes an empty string, not null.
        if (!TextUtils.isEmpty(response.getOrientation())) {
            orientation = response.getOrientation();
        } else {
            orientation = "";
        }
        // url is kept in its relative form and also as baseUrl + url.
        return new ImageFile(
                url,
                baseUrl + url, googleDrive, thumbUrl, fileName, fileTitle,
                response.getSize(), fileType, response.getCreationTime(), orientation
        );
    }
}
