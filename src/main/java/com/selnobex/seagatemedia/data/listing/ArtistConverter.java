/*
 * Turns server artist records into Thumbnail items for a browse list and supplies the
 * ArtistRequest that pages them in. The constructor registers with the BrowseConfig through the
 * base class and installs a default request. convert maps each returned ServerArtist, and
 * setSectionHeader takes each item with the one before it to assign letter headers. Relative
 * server paths are joined to the base url that BaseConverter caches after its first lookup.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerArtist;
import com.selnobex.seagatemedia.data.listing.config.BrowseConfig;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.api.ArtistRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converter for artist.
 */
public class ArtistConverter
        extends
        BaseConverter<Thumbnail, ServerArtist, BrowseConfig> {

    /**
     * Create a converter to convert an artist to artist thumbnail.
     *
     * @param host
     *            the owner description of loaded.
     */
    public ArtistConverter(BrowseConfig host) {
        super(host);
        // The key carries no values, so the default request is shaped only by the ascending
        // alphabetical sort.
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
        return new ArtistRequest(filter, offset, limit);
    }

    @Override
    public Thumbnail convert(ServerArtist artist) {
        // TextUtils.isEmpty treats only null and "" as empty, so a title of spaces is kept as is,
        // while null becomes "#Unknown".
        String title = (!TextUtils.isEmpty(artist.getArtist())) ? artist
                .getArtist() : "#Unknown";
        String thumb = (!TextUtils.isEmpty(artist.getThumbUrl())) ? getBaseUrl()
                + artist.getThumbUrl() : null;
        // The server url is passed both raw and prefixed with the base url, followed by the album
        // and song counts.
        return new Thumbnail(artist.getUrl(),
                getBaseUrl() + artist.getUrl(), thumb, title, artist
                        .getNoOfAlbum(), artist.getNoOfSongs());
    }

    @Override
    public void setSectionHeader(Thumbnail current, Thumbnail previous) {
        // Headers are assigned only when the host is sectioned; otherwise the item's section
        // fields are left untouched.
        if(getHost().isSectioned()) {
            // For the first item previous is null, so prevLetter stays null when handed to
            // isSameCharacterKind.
            Character prevLetter = null;
            if(previous != null && !TextUtils.isEmpty(previous.getTitle())) {
                prevLetter = previous.getTitle().toUpperCase().charAt(0);
            }
            Character currLetter;
            if (!TextUtils.isEmpty(current.getTitle())) {
                currLetter = current.getTitle().toUpperCase().charAt(0);
            } else {
                // An empty title falls back to the first character of "#Unknown", so it is grouped
                // under the "#" header below.
                currLetter = "#Unknown".toUpperCase().charAt(0);
            }
            // Titles are compared by their uppercased first character; e.g. "abba" gives 'A' and
            // header "A", while "2Pac" gives '2' and falls under "#".
            boolean sameKind = MediaUtils2.isSameCharacterKind(prevLetter, currLetter);
            // non-letters all go under the "#" header
            String headerLetter = Character.isLetter(currLetter)?currLetter.toString().toUpperCase():"#";
            current.setSectionStart(sameKind);
            current.setSectionTitle(headerLetter);
        }
    }
}
