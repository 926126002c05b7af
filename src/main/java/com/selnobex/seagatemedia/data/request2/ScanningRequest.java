package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;

/**
 * Lists a page of the folders and files in one folder of the drive (folders first); the folder is
 * the url of the load parameters, else the key or path of their filter.
 * Used while the drive still scans its media: the same listing as {@link SatelliteRequest} on the
 * older endpoint.
 */
@ApiEndpoint(path = "folderbrowseold")
public class ScanningRequest extends SatelliteRequest {

    public ScanningRequest(LoadParams params, int start, int count) {
        super(params, start, count);
    }
}
