package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerAlbum;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.request2.AlbumRequest;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.Photo;

/**
 * Converter for the music albums list (getAlbum): one cover tile per album.
 */
public class AlbumConverter extends BaseConverter<Photo, ServerAlbum, ItemListPresenter> {

    public AlbumConverter(ItemListPresenter host) {
        super(host);
        MediaKey key = new MediaKey(null, null, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        host.setRequest(new LoadParams(key, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams filter, int offset, int limit) {
        return new AlbumRequest(filter, offset, limit);
    }

    @Override
    public Photo convert(ServerAlbum album) {
        // A missing title shows as "#Unknown", as the other music converters do.
        String title = !TextUtils.isEmpty(album.getTitle()) ? album.getTitle() : "#Unknown";
        String thumb = !TextUtils.isEmpty(album.getThumbUrl()) ? getBaseUrl() + album.getThumbUrl() : null;
        return new Photo(title, album.getUrl(), thumb, getBaseUrl() + album.getUrl(), title, 0,
                album.getYear());
    }
}
