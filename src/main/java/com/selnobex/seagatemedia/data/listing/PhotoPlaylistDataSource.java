/*
 * Lists photo playlists and turns each ServerPhotoPlaylist into an Album. The Album holds the
 * owner, relative and absolute URL, thumbnail, display name, photo count, shared flag and version.
 * The constructor turns sorting off on the host and stores an all-null key with an ascending
 * alphabetical sort spec. createPlaylistPage passes the parameters and paging values straight into
 * a PhotoPlaylistRequest.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerPhotoPlaylist;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.PhotoPlaylistRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class PhotoPlaylistDataSource extends BaseConverter<Album, ServerPhotoPlaylist, ItemListPresenter> {

    public PhotoPlaylistDataSource(ItemListPresenter displayHost) {
        super(displayHost);
        // Sorting is turned off on the host, but the ascending alphabetical spec below is still
        // stored in the load parameters.
        getHost().setSortEnabled(false);
        MediaKey mediaKey = new MediaKey(null, null, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int pageSize) {
        return createPlaylistPage(params, start, pageSize);
    }

    public ApiRequest createPlaylistPage(LoadParams params, int start, int pageSize) {
        return new PhotoPlaylistRequest(params, start, pageSize);
    }

    @Override
    public Album convert(ServerPhotoPlaylist response) {
        String playListName;
        // A name containing a dot goes through removeFileExtension. Other non-empty names are
        // kept, and a missing name becomes "#Unknown".
        if (!TextUtils.isEmpty(response.getName()) && response.getName().contains(".")) {
            playListName = MediaUtils2.removeFileExtension(response.getName(), false);
        } else if (!TextUtils.isEmpty(response.getName())) {
            playListName = response.getName();
        } else {
            playListName = "#Unknown";
        }
        String thumbUrl;
        // Only the first thumbnail field is used. A missing one gives null.
        if (TextUtils.isEmpty(response.getThumbUrl1())) {
            thumbUrl = null;
        } else {
            thumbUrl = getBaseUrl() + response.getThumbUrl1();
        }
        int version = response.getVersionNo();
        // The playlist counts as shared only when the flag is exactly 1. A value of 0, or anything
        // else, gives false.
        return new Album(
                response.getOwnerId(), response.getUrl(), getBaseUrl() + response.getUrl(),
                thumbUrl, playListName, response.getNoOfPhotos(), response.getIsShared() == 1, version
        );
    }
}
