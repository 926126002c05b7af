/*
 * Turns server genre records into Document2 items and supplies the GenreRequest that pages them
 * in. The constructor registers with the BrowseConfig through the base class and sets a default
 * ascending alphabetical request. No section headers are set here, because setSectionHeader keeps
 * the base class's empty body.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerGenre;
import com.selnobex.seagatemedia.data.listing.config.BrowseConfig;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.GenreRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.Document2;

/**
 * A converter to convert genres.
 *
 */
public class GenreConverter extends
        BaseConverter<Document2, ServerGenre, BrowseConfig> {

    /**
     * Create a converter to load genre.
     *
     * @param host the owner description.
     */
    public GenreConverter(BrowseConfig host) {
        super(host);
        MediaKey key = new MediaKey(null, null, null, null,
                null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC,
                SortField.ALPHA);
        LoadParams request = new LoadParams(key, sortSpec);
        host.setRequest(request);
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
        // Offset and limit are passed through unchanged, so paging is left to the request.
        return new GenreRequest(filter, offset, limit);
    }

    @Override
    public Document2 convert(ServerGenre genre) {
        // Unlike the isEmpty checks in the other converters, the name is trimmed first, so a blank
        // name such as "  " also becomes "#Unknown".
        String title = (genre.getGenre() != null && genre
                .getGenre().trim().length() > 0) ? genre.getGenre()
                : "#Unknown";
        String thumb = (!TextUtils.isEmpty(genre
                .getThumbUrl())) ? getBaseUrl() + genre
                .getThumbUrl() : null;
        // Document2 takes the title before the thumbnail, the reverse of Thumbnail's order in
        // ArtistConverter; the url is passed raw and again prefixed with the base url.
        return new Document2(genre.getUrl(), getBaseUrl()
                + genre.getUrl(), title, thumb, genre.getNoOfAlbum(),
                genre.getNoOfSongs());
    }
}
