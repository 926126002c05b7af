/*
 * Loads the videos for the key given at construction and maps each ServerFile row to a VideoItem
 * without a date-taken value. The constructor hides the count and stores on the host a VIDEO
 * MediaKey holding the given genre string, sorted ascending alphabetically. For each page,
 * loadPage passes those params and the page bounds to buildRequest, which builds a
 * VideoAlbumDetailsRequest. convert resolves title, cloud provider, thumbnail and extension,
 * filling empty text fields with "#Unknown".
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.VideoAlbumDetailsRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converts video file list server data to domain model.
 */
public class VideoListLoader extends BaseConverter<VideoItem, ServerFile, ItemListPresenter> {

    public VideoListLoader(ItemListPresenter host, String genre) {
        super(host);
        getHost().setShowCount(false);
        MediaKey key = new MediaKey(ContentSection.VIDEO, genre, null, null,null);
        final SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(key, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int offset) {
        return buildRequest(params, start, offset);
    }

    public ApiRequest buildRequest(LoadParams params, int start, int offset) {
        return new VideoAlbumDetailsRequest(params, start, offset);
    }

    @Override
    public VideoItem convert(ServerFile item) {
        String title = item.getName();
        // Firmware passing this generation check shows the server title instead of the file name,
        // and an empty result from either source becomes "#Unknown".
        if (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW, NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
            title = item.getTitle();
        }
        title = TextUtils.isEmpty(title) ? "#Unknown" : title;

        CloudProvider provider = CloudProvider.NONE;
        // A sync value of 1 or 3 selects the provider, and because Google Drive is tested last it
        // wins when both match.
        if (item.getDropboxSync() == 3 || item.getDropboxSync() == 1) {
            provider = CloudProvider.DROPBOX;
        }

        if (item.getGoogleDriveSync() == 3 || item.getGoogleDriveSync() == 1) {
            provider = CloudProvider.GOOGLE_DRIVE;
        }

        // A missing thumbnail stays null rather than becoming a bare base URL.
        String thumbUrl = TextUtils.isEmpty(item.getThumbUrl()) ? null : getBaseUrl() + item.getThumbUrl();
        String name = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";
        String year = !TextUtils.isEmpty(item.getYear()) ? item.getYear() : "#Unknown";
        String genre = !TextUtils.isEmpty(item.getGenre()) ? item.getGenre() : "#Unknown";

        // The extension is tried from the server field, then the name, then the URL, and is
        // lowercased with all dots removed, so ".MKV" becomes "mkv". It is null when none of the
        // three yields one.
        String extension = item.getExtension();
        if (extension != null) {
            extension = extension.replace(".", "").toLowerCase();
        } else {
            extension = MediaUtils2.getFileExtension(item.getName());
            if (extension != null) {
                extension = extension.toLowerCase();
            } else {
                extension = MediaUtils2.getFileExtension(item.getUrl());
                extension = (extension != null) ? extension.toLowerCase() : null;
            }
        }

        // No date-taken string is passed here, and the relative URL precedes the absolute one
        // built with getBaseUrl().
        return new VideoItem(
                item.getUrl(),
                getBaseUrl() + item.getUrl(),
                provider, thumbUrl, name, title, year, genre, item.getSize(), extension, item.getCreationTime()
        );
    }
}
