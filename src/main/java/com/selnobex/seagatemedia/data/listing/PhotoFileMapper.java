/*
 * Maps server file records to ImageFile entries for the photo section and picks the page request
 * from the firmware generation and the filter. The constructor seeds the presenter with an
 * ascending alphabetical PHOTO query and enables sections. loadPage records the firmware outcome
 * in the presenter's refreshing flag, and convert reads that flag to choose between the title and
 * the file name. Conversion therefore depends on loadPage, or a caller such as ItemMapper, having
 * set the flag first.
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
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class PhotoFileMapper extends BaseConverter<ImageFile, ServerFile, ItemListPresenter> {
    public PhotoFileMapper(ItemListPresenter listPresenter){
        super(listPresenter);
        MediaKey mediaKey = new MediaKey(ContentSection.PHOTO, null, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
        getHost().enableSections();
    }

    @Override
    public ApiRequest loadPage(LoadParams request, int increment, int step) {
        // On first-generation firmware or newer, a non-null filter key requests one album's
        // details; otherwise the plain photo request is used. Older firmware ignores the key and
        // chooses search or list by the title filter.
        if (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW, NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
            getHost().setRefreshing(true);
            if (request.getFilter().key != null) {
                return new PhotoAlbumDetailsRequest(request, increment, step);
            } else {
                return new PhotoRequest(request, increment, step);
            }
        } else {
            getHost().setRefreshing(false);
            if (request.getFilter().title != null){
                return new SearchRequest(request, increment, step);
            } else {
                return new ListRequest(request, increment, step);
            }
        }
    }

    @Override
    public ImageFile convert(ServerFile serverFile) {
        // Set by loadPage, or by the caller before converting: true selects the server title,
        // false the file name.
        boolean isPhoenix = getHost().isRefreshing();

        String title = isPhoenix ? serverFile.getTitle() : serverFile.getName();
        if (title != null) title = title.trim();
        // Null, or blank after trimming, gives "#Unknown". A value without a dot, such as "beach",
        // is kept as it is. A dotted name like "beach.jpg" loses its extension only when the flag
        // is false, while a dotted title is kept whole when the flag is true.
        if (TextUtils.isEmpty(title) || !title.contains(".")) {
            if (TextUtils.isEmpty(title)) {
                title = "#Unknown";
            }
        } else {
            if (!isPhoenix) {
                title = MediaUtils2.removeFileExtension(title, false);//title is the name without its extension
            }
        }

        CloudProvider cloudProvider = CloudProvider.NONE;
        // As in the other mappers, Google Drive overrides Dropbox when both sync values are 1 or
        // 3.
        if (serverFile.getDropboxSync() == 3 || serverFile.getDropboxSync() == 1)
            cloudProvider = CloudProvider.DROPBOX;
        if (serverFile.getGoogleDriveSync() == 3 || serverFile.getGoogleDriveSync() == 1)
            cloudProvider = CloudProvider.GOOGLE_DRIVE;

        // A missing thumbnail path yields null rather than the bare base URL.
        String thumbUrl = TextUtils.isEmpty(serverFile.getThumbUrl()) ? null : getBaseUrl() + serverFile.getThumbUrl();

        String format = null;
        // Format is the extension field without dots, lowercased (".JPG" becomes "jpg"). Without
        // that field it is the extension found in the name, then in the URL, and null if none is
        // found.
        if (serverFile.getExtension() != null)
            format = serverFile.getExtension().replace(".", "").toLowerCase();
        else {
            String fileName = MediaUtils2.getFileExtension(serverFile.getName());
            if (fileName != null)
                format = fileName.toLowerCase();
            else {
                String urlPath = MediaUtils2.getFileExtension(serverFile.getUrl());
                if (urlPath != null)
                    format = urlPath.toLowerCase();
            }
        }

        String name = !TextUtils.isEmpty(serverFile.getName()) ?
                serverFile.getName() :
                "#Unknown";

        // An empty or missing orientation becomes an empty string, never null.
        String orientation = !TextUtils.isEmpty(serverFile.getOrientation()) ? serverFile.getOrientation() : "";

        return new ImageFile(serverFile.getUrl(), getBaseUrl() + serverFile.getUrl(), cloudProvider, thumbUrl, name, title, serverFile.getSize(), format, serverFile.getCreationTime(), orientation);
    }
}
