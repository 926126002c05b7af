/*
 * Builds paged video listing requests for one genre and turns each returned ServerFile into a
 * VideoItem that also carries a date-taken string. Either constructor stores LoadParams on the
 * host presenter, made of a VIDEO MediaKey holding the genre and a sort spec. For each page,
 * loadPage passes those params and the page bounds to buildRequest, which wraps them in a
 * VideoGenreDetailRequest. The server rows that request returns are mapped one by one by convert,
 * which fills empty text fields with "#Unknown" and prefixes relative URLs with getBaseUrl().
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.VideoGenreDetailRequest;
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
 * Converts video file list server data, including the date taken, to domain model.
 */
public class DatedVideoLoader extends BaseConverter<VideoItem, ServerFile, ItemListPresenter> {

    public DatedVideoLoader(ItemListPresenter host, String genre) {
        super(host);
        // The count display is switched off on the host before the request is stored, and this
        // loader never switches it back on.
        getHost().setShowCount(false);
        MediaKey key = new MediaKey(ContentSection.VIDEO, genre, null, null,null);
        final SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(key, sortSpec));
    }

    /**
     * Same setup as the genre-only constructor, except that the caller chooses the sort direction
     * and field instead of ascending alphabetical.
     */
    public DatedVideoLoader(ItemListPresenter host, String genre, SortDirection direction, SortField field) {
        super(host);
        getHost().setShowCount(false);
        MediaKey key = new MediaKey(ContentSection.VIDEO, genre, null, null,null);
        final SortSpec sortSpec = new SortSpec(direction, field);
        getHost().setRequest(new LoadParams(key, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int offset) {
        return buildRequest(params, start, offset);
    }

    public ApiRequest buildRequest(LoadParams params, int start, int offset) {
        return new VideoGenreDetailRequest(params, start, offset);
    }

    @Override
    public VideoItem convert(ServerFile item) {
        String title = item.getName();
        // On firmware that passes this generation check, the server title replaces the file name
        // as the display title; either way an empty result falls back to "#Unknown" below.
        if (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW, NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
            title = item.getTitle();
        }
        title = TextUtils.isEmpty(title) ? "#Unknown" : title;

        CloudProvider provider = CloudProvider.NONE;
        // A sync value of 1 or 3 marks the provider. The Google Drive test runs second, so a file
        // matching both tests ends up as GOOGLE_DRIVE.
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

        // The extension comes from the server field first, then the name, then the URL, and is
        // lowercased, so ".MP4" becomes "mp4". replace strips every dot, not only a leading one,
        // and when all three sources give nothing the extension stays null.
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
        String dataTimeTaken = "";
        if (!TextUtils.isEmpty(item.getDateTimeTaken())) {
            dataTimeTaken = item.getDateTimeTaken();
        }
        // date and time are separated by "T"; they are joined with a space
        String mediaDate = "";
        // Only a value that splits into exactly two parts is used, so "xTy" becomes "x y". A value
        // with no "T", with a trailing "T" or with more than one "T" leaves mediaDate empty.
        if (!TextUtils.isEmpty(dataTimeTaken) && dataTimeTaken.contains("T")) {
            String[] dateTaken = dataTimeTaken.split("T");
            if (dateTaken != null && dateTaken.length == 2) {
                mediaDate = dateTaken[0] + " " + dateTaken[1];
            }
        }
        // The relative URL goes in first and the absolute one, built with getBaseUrl(), second;
        // the creation time is passed through unchanged.
        return new VideoItem(
                item.getUrl(),
                getBaseUrl() + item.getUrl(),
                provider, thumbUrl, name, title, year, genre, item.getSize(), extension, item.getCreationTime(), mediaDate
        );
    }
}
