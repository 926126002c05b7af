/*
 * Marker interface for download task holders, adding nothing to TaskHolder.
 */
package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;

public interface DownloadTaskHolder extends TaskHolder {
}
