/*
 * Lists photos grouped by the date they were taken, in ascending date order, and turns each
 * ServerPhotosDateTaken into a Bucket. The Bucket holds a thumbnail URL, a date label and the
 * photo count. The constructor turns off search on the host and stores a key with all slots null.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerPhotosDateTaken;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.PhotoDatesQueryRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.Bucket;

public class PhotoDateTakenDataSource extends BaseConverter<Bucket, ServerPhotosDateTaken, ItemListPresenter> {

    public PhotoDateTakenDataSource(ItemListPresenter displayHost) {
        super(displayHost);
        getHost().setSearchEnabled(false);
        // Every key slot is null, so the request is not narrowed to any section or title.
        MediaKey mediaKey = new MediaKey(null, null, null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.DATE);
        getHost().setRequest(new LoadParams(mediaKey, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int pageSize) {
        return createDateTakenPage(params, start, pageSize);
    }

    public ApiRequest createDateTakenPage(LoadParams params, int start, int pageSize) {
        // start and pageSize go straight into the request.
        return new PhotoDatesQueryRequest(params, start, pageSize);
    }

    @Override
    public Bucket convert(ServerPhotosDateTaken response) {
        String thumbUrl;
        // A missing thumbnail path gives null, not the bare base URL.
        if (TextUtils.isEmpty(response.getThumbUrl())) {
            thumbUrl = null;
        } else {
            thumbUrl = getBaseUrl() + response.getThumbUrl();
        }
        String date;
        if (!TextUtils.isEmpty(response.getDateTaken())) {
            // The date string is used as received. A null or empty date becomes "#Unknown".
            date = response.getDateTaken();
        } else {
            date = "#Unknown";
        }
        return new Bucket(
                thumbUrl, date, response.getNoOfPhotos()
        );
    }
}
