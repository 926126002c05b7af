/*
 * Maps server file records to VideoItem entries for the videos under a given path, loading every
 * page with VideoYearDetailRequest. The constructor turns grouping off and stores an ascending
 * alphabetical VIDEO query keyed by the path. Unlike the photo mapper, convert checks the firmware
 * generation itself on each call instead of reading a presenter flag, so it does not depend on
 * loadPage having run first.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.VideoYearDetailRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class VideoFileMapper extends BaseConverter<VideoItem, ServerFile, ItemListPresenter> {
    public VideoFileMapper(ItemListPresenter listPresenter, String path) {
        super(listPresenter);
        getHost().setGrouped(false);
        // The path passed in becomes the second key part, and a null path leaves that part null
        // like the other three.
        MediaKey mediaKey = new MediaKey(ContentSection.VIDEO, path, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
    }

    @Override
    public ApiRequest loadPage(LoadParams request, int increment, int step) {
        return new VideoYearDetailRequest(request, increment, step);
    }

    @Override
    public VideoItem convert(ServerFile serverFile) {
        String title;
        // First-generation firmware or newer supplies a title, while older firmware falls back to
        // the file name. An empty value from either source becomes "#Unknown".
        if (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW, NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
            title = serverFile.getTitle();
        } else {
            title = serverFile.getName();
        }

        if (TextUtils.isEmpty(title)) title = "#Unknown";

        CloudProvider cloudProvider = CloudProvider.NONE;
        // Google Drive wins over Dropbox when both sync values are 1 or 3.
        if (serverFile.getDropboxSync() == 3 || serverFile.getDropboxSync() == 1)
            cloudProvider = CloudProvider.DROPBOX;
        if (serverFile.getGoogleDriveSync() == 3 || serverFile.getGoogleDriveSync() == 1)
            cloudProvider = CloudProvider.GOOGLE_DRIVE;

        String thumbUrl = TextUtils.isEmpty(serverFile.getThumbUrl()) ? null : getBaseUrl() + serverFile.getThumbUrl();

        String format = null;
        // This is the same format lookup as in the other mappers: ".MP4" becomes "mp4", and the
        // name and then the URL are tried when there is no extension field.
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
        // Year and genre are kept as strings, and an empty or missing value becomes "#Unknown"
        // rather than null.
        String year = !TextUtils.isEmpty(serverFile.getYear()) ?
                serverFile.getYear() :
                "#Unknown";
        String genre = !TextUtils.isEmpty(serverFile.getGenre()) ?
                serverFile.getGenre() :
                "#Unknown";

        return new VideoItem(serverFile.getUrl(), getBaseUrl() + serverFile.getUrl(), cloudProvider, thumbUrl, name, title, year, genre, serverFile.getSize(), format, serverFile.getCreationTime());
    }
}
