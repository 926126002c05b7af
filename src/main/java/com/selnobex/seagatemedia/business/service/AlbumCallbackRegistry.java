/*
 * Binds the id-to-callback registry to selections of video items.
 */
package com.selnobex.seagatemedia.business.service;

import com.selnobex.seagatemedia.uicommon.model.VideoItem;

public final class AlbumCallbackRegistry extends CallbackRegistry<VideoItem> {
}
