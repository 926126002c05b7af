/*
 * Turns server file records for one genre into AudioFile items and supplies the GenreDetailRequest
 * that pages them in. The constructor registers with the BrowseConfig through the base class and
 * stores the genre name and its id, as text, in the default MediaKey; createLoader later reads an
 * id back from the filter to build each request. convert fills every missing text field with
 * "#Unknown", and setSectionHeader labels each track with its album.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.listing.config.BrowseConfig;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.GenreDetailRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * A loader to load tracks.
 */
public class TrackConverter extends BaseConverter<AudioFile, ServerFile, BrowseConfig> {

    /**
     * Create a loader to load tracks.
     *
     * @param owner
     *            the owner description of loaded.
     * @param genre
     *            the genre.
     * @param genreId
     *            the genre id.
     */
    public TrackConverter(BrowseConfig owner, String genre, int genreId) {
        super(owner);
        // The id is stored as a string here and parsed again in createLoader, so any filter that
        // reaches createLoader must carry a decimal integer in extra.
        MediaKey key = new MediaKey(ContentSection.MUSIC, genre,
                null, null, String.valueOf(genreId));
        SortSpec sortSpec = new SortSpec(SortDirection.ASC,
                SortField.ALPHA);
        LoadParams request = new LoadParams(key, sortSpec);
        owner.setRequest(request);
    }

    // ============================================================================
    // Implements abstract methods.
    // ============================================================================
    @Override
    public NetworkTask loadPage(
            LoadParams filter, int offset, int limit) {
        return createLoader(filter, offset, limit);
    }

    public ApiRequest createLoader(
            LoadParams filter, int offset, int limit) {
        // Integer.valueOf throws NumberFormatException if extra is null or not a decimal integer,
        // so such a filter fails before any request is built.
        return new GenreDetailRequest(filter, offset, limit, Integer.valueOf(filter.getFilter().extra));
    }

    @Override
    public AudioFile convert(ServerFile audioFile) {
        final String title = (!TextUtils.isEmpty(audioFile.getTitle())) ? audioFile
                .getTitle() : "#Unknown";
        final CloudProvider currentCloud;
        CloudProvider tmp = CloudProvider.NONE;
        // Google Drive is checked last, so sync flags of 1 or 3 on both services give
        // GOOGLE_DRIVE; any other values keep NONE.
        if (audioFile.getDropboxSync() == 3
                || audioFile.getDropboxSync() == 1) {
            tmp = CloudProvider.DROPBOX;
        }
        if (audioFile.getGoogleDriveSync() == 3
                || audioFile.getGoogleDriveSync() == 1) {
            tmp = CloudProvider.GOOGLE_DRIVE;
        }
        currentCloud = tmp;
        final String thumbUrl = (!TextUtils.isEmpty(audioFile.getThumbUrl())) ? getBaseUrl()+audioFile.getThumbUrl() : null;
        final String artist = (!TextUtils.isEmpty(audioFile.getArtist())) ? audioFile
                .getArtist() : "#Unknown";
        final String album = (!TextUtils.isEmpty(audioFile.getAlbum())) ? audioFile
                .getAlbum() : "#Unknown";
        final String duration = (!TextUtils.isEmpty(audioFile.getLength())) ? audioFile
                .getLength() : "#Unknown";
        // The format is taken from the url's extension, not from the name field.
        final String format = MediaUtils2.getFileExtension(audioFile.getUrl());
        final String name = (!TextUtils.isEmpty(audioFile.getName())) ? audioFile
                .getName() : "#Unknown";
        return new AudioFile(audioFile.getUrl(),
                getBaseUrl() + audioFile.getUrl(), currentCloud, thumbUrl, name,
                title, artist, album, duration, audioFile.getSize(), format, 0l);
    }

    @Override
    public void setSectionHeader(AudioFile current, AudioFile previous) {
        // Unlike ArtistConverter, this runs whether or not the host is sectioned; the first item
        // compares against a null album.
        final String previousVal = previous != null ? previous.getAlbum() : null;
        final String currentVal = current.getAlbum();

        boolean isDiff = MediaUtils2.isStringDifferent(previousVal,
                currentVal);
        current.setSectionStart(isDiff);
        // Every track gets its album as section title; the start flag is whatever
        // isStringDifferent returns for the previous and current album.
        current.setSectionTitle(currentVal);
    }
}
