/*
 * Loads videos from the server and turns each ServerFile into a VideoItem. The constructor sets
 * request parameters for videos sorted ascending by title. loadPage picks the request type from
 * the NAS firmware generation and records that choice in the host's refreshing flag. convert reads
 * the same flag to decide whether the display title comes from the file's title or its name, so a
 * page's request must be built before its items are converted. setSectionHeader groups items under
 * the upper-cased first letter of the title, or under "#".
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.ListRequest;
import com.selnobex.seagatemedia.data.request2.SearchRequest;
import com.selnobex.seagatemedia.data.request2.VideoRequest;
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

public class VideoListAdapter extends BaseConverter<VideoItem, ServerFile, ItemListPresenter> {

    @Override
    public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
        return createVideoLoader(loadParams, offset, limit);
    }

    public VideoListAdapter(ItemListPresenter presenter) {
        super(presenter);
        final MediaKey key = new MediaKey(ContentSection.VIDEO, null, null, null, null);
        final SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(key, sort));
    }

    public ApiRequest createVideoLoader(LoadParams loadParams, int offset, int limit) {
        // When FirmwareManager reports at least the listed generations, VideoRequest is used and
        // refreshing is set true, so convert shows metadata titles. Otherwise refreshing is set
        // false, so convert shows file names, and SearchRequest is used when the filter carries a
        // title, else ListRequest.
        if (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW,
                NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
            getHost().setRefreshing(true);
            return new VideoRequest(loadParams, offset, limit);
        } else {
            getHost().setRefreshing(false);
            if (loadParams.getFilter().title != null) {
                return new SearchRequest(loadParams, offset, limit);
            } else {
                return new ListRequest(loadParams, offset, limit);
            }
        }
    }

    @Override
    public VideoItem convert(ServerFile serverFile) {
        // The title source follows the flag set by the last createVideoLoader call, and an empty
        // result becomes "#Unknown".
        String title = getHost().isRefreshing() ? serverFile.getTitle() : serverFile.getName();
        title = TextUtils.isEmpty(title) ? "#Unknown" : title;
        CloudProvider provider = CloudProvider.NONE;
        // Google Drive overrides Dropbox when both sync values are 1 or 3.
        provider =
                (serverFile.getDropboxSync() == 3 || serverFile.getDropboxSync() == 1) ? CloudProvider.DROPBOX
                        : provider;
        provider =
                (serverFile.getGoogleDriveSync() == 3 || serverFile.getGoogleDriveSync() == 1) ?
                        CloudProvider.GOOGLE_DRIVE : provider;
        String thumbUrl = TextUtils.isEmpty(serverFile.getThumbUrl()) ? null
                : getBaseUrl() + serverFile.getThumbUrl();
        // The extension falls back in steps. First the server extension with dots removed and
        // lower-cased, e.g. ".MKV" becomes "mkv"; then the extension of the name; then that of the
        // URL. It stays null if all three give none.
        String extension = serverFile.getExtension();
        if (extension != null) {
            extension = extension.replace(".", "").toLowerCase();
        } else {
            extension = MediaUtils2.getFileExtension(serverFile.getName());
            if (extension != null) {
                extension = extension.toLowerCase();
            } else {
                extension = MediaUtils2.getFileExtension(serverFile.getUrl());
                if (extension != null) {
                    extension = extension.toLowerCase();
                }
            }
        }
        String fileName =
                TextUtils.isEmpty(serverFile.getName()) ? "#Unknown" : serverFile
                        .getName();
        String year =
                TextUtils.isEmpty(serverFile.getYear()) ? "#Unknown" : serverFile
                        .getYear();
        String genre =
                TextUtils.isEmpty(serverFile.getGenre()) ? "#Unknown" : serverFile
                        .getGenre();
        int duration = serverFile.getDuration();

        return new VideoItem(serverFile.getUrl(), getBaseUrl() + serverFile.getUrl(), provider,
                thumbUrl, fileName, title, year, genre, serverFile.getSize(),
                extension, serverFile.getCreationTime(), duration);
    }

    @Override
    public void setSectionHeader(VideoItem item, VideoItem prev) {
        if (getHost().isSectioned()) {

            // The title must be non-empty, since charAt(0) on an empty string throws
            // StringIndexOutOfBoundsException; the same holds for prev. Items built by convert
            // always meet this through the "#Unknown" fallback, whose '#' yields the "#" header.
            Character itemHeaderChar = item.getTitle().toUpperCase().charAt(0);
            Character prevHeaderChar;

            if (prev != null) {
                prevHeaderChar = prev.getTitle().toUpperCase().charAt(0);
            } else {
                prevHeaderChar = null;
            }

            boolean isSameKind = MediaUtils2.isSameCharacterKind(prevHeaderChar, itemHeaderChar);

            // Example: "alien" gives the header "A", and "2001" gives "#".
            String header = Character.isLetter(itemHeaderChar) ?
                    itemHeaderChar.toString().toUpperCase() : "#";

            item.setLoaded(isSameKind);
            item.setSectionTitle(header);
        }
    }
}
