package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.listing.config.BrowseConfig;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.MusicLoader;

/**
 * The songs of one artist: the song list narrowed by the artist's name, converted and sectioned
 * like the songs of a genre.
 */
public class MusicArtistSongsSource extends TrackConverter {

    public MusicArtistSongsSource(BrowseConfig owner, String artist, int count) {
        super(owner, artist, count);
    }

    @Override
    public ApiRequest createLoader(LoadParams filter, int offset, int limit) {
        return new MusicLoader(filter, offset, limit);
    }
}
