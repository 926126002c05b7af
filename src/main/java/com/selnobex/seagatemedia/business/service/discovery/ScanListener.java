package com.selnobex.seagatemedia.business.service.discovery;

import com.selnobex.seagatemedia.uicommon.args.Device2;

import java.io.Serializable;
import java.util.List;

/** Called when Aggregated list is updated. */
public interface ScanListener extends Serializable {
    void onListUpdated(List<Device2> devices);
}
