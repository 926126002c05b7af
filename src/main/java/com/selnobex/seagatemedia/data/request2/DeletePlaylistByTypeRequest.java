package com.selnobex.seagatemedia.data.request2;

import java.util.List;

/**
 * Deletes music or photo playlists on firmware that deletes playlists of either type through the
 * one deletePlaylist endpoint: the playlists are named by url, so the type is not sent.
 */
public class DeletePlaylistByTypeRequest extends DeletePlaylistRequest2 {

    public DeletePlaylistByTypeRequest(List<String> urls, String mediaType, String ownerId) {
        super(urls.size(), ownerId, urls);
    }
}
