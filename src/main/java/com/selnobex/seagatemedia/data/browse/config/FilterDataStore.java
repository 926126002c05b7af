package com.selnobex.seagatemedia.data.browse.config;

import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.uicommon.model.MediaItem;

/**
 * The presenter of the moments lists: the filtered moment details and the moment sections.
 * It pages like any other list and carries the filter arguments the list was opened with.
 */
public class FilterDataStore extends ItemListPresenter<MediaItem, ServerItem> {
}
