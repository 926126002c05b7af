/*
 * Maps server year buckets to ListItem rows, one per year with its video count, paged through
 * VideoYearListRequest. The constructor stores an alphabetical query whose media key has all five
 * parts null.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.VideoYear;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.VideoYearListRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.uicommon.model.ListItem;

public class VideoYearMapper extends BaseConverter<ListItem, VideoYear, ItemListPresenter> {
    public VideoYearMapper(ItemListPresenter listPresenter) {
        super(listPresenter);
        MediaKey mediaKey = new MediaKey(null, null, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
    }

    @Override
    public ApiRequest loadPage(LoadParams request, int increment, int step) {
        return new VideoYearListRequest(request, increment, step);
    }

    @Override
    public ListItem convert(VideoYear year) {
        // The video count is passed through unchanged. A year with no name shows "#Unknown", and a
        // missing thumbnail path stays null instead of becoming the bare base URL.
        int total = year.getNumberOfVideos();
        String name = !TextUtils.isEmpty(year.getYear()) ?
                year.getYear() :
                "#Unknown";
        String thumbUrl = TextUtils.isEmpty(year.getThumbUrl()) ? null : getBaseUrl() + year.getThumbUrl();

        // The year's URL is kept as it is and is also prefixed with getBaseUrl() to form the full
        // address.
        return new ListItem(year.getUrl(), getBaseUrl() + year.getUrl(), thumbUrl, name, total);
    }
}
