/*
 * Lists photo albums in ascending alphabetical order and turns each ServerPhotoAlbum into a
 * Category. The Category holds a display title, the raw name, a thumbnail URL, the photo count and
 * the album title as the server sent it. No media key is set, so only the sort spec shapes the
 * request. Most of the logic lies in choosing the display title.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerPhotoAlbum;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.PhotoAlbumsRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class PhotoAlbumDataSource extends BaseConverter<Category, ServerPhotoAlbum, ItemListPresenter> {

    public PhotoAlbumDataSource(ItemListPresenter displayHost) {
        super(displayHost);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        // The key is null, so the request is built from the sort spec alone.
        getHost().setRequest(new LoadParams(null, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int pageSize) {
        return createAlbumPage(params, start, pageSize);
    }

    public ApiRequest createAlbumPage(LoadParams params, int start, int pageSize) {
        return new PhotoAlbumsRequest(params, start, pageSize);
    }

    @Override
    public Category convert(ServerPhotoAlbum response) {
        String albumTitle;
        String albumName;
        // Title order: the server's album title, if present. Otherwise the name with its extension
        // removed, when it contains a dot. Otherwise the name or "#Unknown", cut at the last
        // underscore.
        if (!TextUtils.isEmpty(response.getAlbumTitle())) {
            albumTitle = response.getAlbumTitle();
        } else if (!TextUtils.isEmpty(response.getName()) && response.getName().contains(".")) {
            albumTitle = MediaUtils2.removeFileExtension(response.getName(), true);
        } else {
            if (!TextUtils.isEmpty(response.getName())) {
                albumTitle = response.getName();
            } else {
                albumTitle = "#Unknown";
            }
            // drop everything from the last underscore on
            if (albumTitle.contains("_")) {
                // For example "Trip_2_b" becomes "Trip_2". "#Unknown" has no underscore and is
                // kept.
                albumTitle = albumTitle.substring(0, albumTitle.lastIndexOf('_'));
            }
        }

        String thumbUrl = null;
        // The thumbnail stays null when the server sends no path.
        if (!TextUtils.isEmpty(response.getThumbUrl())) {
            thumbUrl = getBaseUrl() + response.getThumbUrl();
        }
        if (!TextUtils.isEmpty(response.getName())) {
            albumName = response.getName();
        } else {
            albumName = "#Unknown";
        }
        // The last argument is the raw album title, which may be null or empty, unlike the display
        // title derived above.
        return new Category(
                albumTitle, albumName, thumbUrl, response.getNoOfPhotos(), response.getAlbumTitle()
        );
    }
}
