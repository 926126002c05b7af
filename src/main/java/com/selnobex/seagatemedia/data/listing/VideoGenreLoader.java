/*
 * Loads the list of video genres and maps each VideoGenre row to a TrackItem carrying the genre
 * name and its video count. The constructor stores on the host LoadParams with an all-null
 * MediaKey and an ascending alphabetical sort. For each requested page, loadPage turns those
 * params into a VideoGenreListRequest.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.VideoGenre;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.VideoGenreListRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;

/**
 * Converts video genres list server data to domain model.
 */
public class VideoGenreLoader extends BaseConverter<TrackItem, VideoGenre, ItemListPresenter> {

    public VideoGenreLoader(ItemListPresenter host) {
        super(host);
        MediaKey key = new MediaKey(null, null, null, null,null);
        final SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(key, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int offset) {
        return buildRequest(params, start, offset);
    }

    public ApiRequest buildRequest(LoadParams params, int start, int offset) {
        return new VideoGenreListRequest(params, start, offset);
    }

    @Override
    public TrackItem convert(VideoGenre item) {
        int count = item.getNumberOfVideos();
        // An empty genre shows as "#Unknown". The URL is kept both relative and prefixed with
        // getBaseUrl(), and an empty thumbnail stays null.
        String title = TextUtils.isEmpty(item.getGenre()) ? "#Unknown" : item.getGenre();
        String thumbUrl = TextUtils.isEmpty(item.getThumbUrl()) ? null : getBaseUrl() + item.getThumbUrl();
        return new TrackItem(item.getUrl(), getBaseUrl() + item.getUrl(), thumbUrl, title, count);
    }

}
