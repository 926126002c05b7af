/*
 * Turns server playlist records into Track items and supplies the PlaylistRequest that pages them
 * in. The constructor registers with the BrowseConfig through the base class, turns sections off
 * on that config, and sets a default ascending alphabetical request. convert cleans the display
 * name, picks a cloud provider from the sync flags, scales the total duration before formatting
 * it, and passes the owner, shared flag and version number through.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerPlaylist;
import com.selnobex.seagatemedia.data.listing.config.BrowseConfig;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.PlaylistRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Loader to load playlists.
 */
public class PlaylistConverter
        extends
        BaseConverter<Track, ServerPlaylist, BrowseConfig> {

    /**
     * Create a loader to load playlists.
     *
     * @param owner the owning description of this loader.
     */
    @SuppressWarnings("unchecked")
    public PlaylistConverter(BrowseConfig owner) {
        super(owner);
        // Playlists are listed without section headers, so sectioning is turned off on the shared
        // config.
        owner.setSectionsEnabled(false);

        MediaKey key = new MediaKey(null, null, null, null,
                null);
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
        return new PlaylistRequest(filter, offset, limit);
    }

    // ============================================================================
    // Conversion method implementations.
    // ============================================================================
    @Override
    public Track convert(ServerPlaylist playlist) {
        // Names containing a dot go through MediaUtils2.removeFileExtension with false; other
        // non-empty names are kept, and null or empty becomes "#Unknown".
        String title = (!TextUtils.isEmpty(playlist.getName())) && playlist.getName().contains(".") ? MediaUtils2.removeFileExtension(playlist.getName(),false) :                 
        	(!TextUtils.isEmpty(playlist.getName())) ? playlist.getName() : "#Unknown";
        String thumb = (!TextUtils.isEmpty(playlist.getThumbUrl())) ? getBaseUrl()
                        + playlist.getThumbUrl()
                        : null;

        CloudProvider tmp = CloudProvider.NONE;
        // The Google Drive check runs second, so a playlist flagged 1 or 3 for both services ends
        // up as GOOGLE_DRIVE; any other pair of values keeps NONE.
        if (playlist.getDropboxSync() == 3
                || playlist.getDropboxSync() == 1) {
            tmp = CloudProvider.DROPBOX;
        }
        if (playlist.getGoogleDriveSync() == 3
                || playlist.getGoogleDriveSync() == 1) {
            tmp = CloudProvider.GOOGLE_DRIVE;
        }

        int eVersion = playlist.getVersionNo();

        Track currTrack;
            // Total duration is multiplied by 1000 before formatting, e.g. 245 becomes 245000;
            // shared is true only when the server value is exactly 1.
            currTrack = new Track(playlist.getOwnerId(), playlist.getUrl(),
                getBaseUrl() + playlist.getUrl(), tmp,
                thumb, title,
                playlist.getNoOfSongs(),
                MediaUtils2.formatDuration(playlist.getTotalDuration() * 1000),
                playlist.getShared() == 1, eVersion);
        return currTrack;

    }

}
