/*
 * Callback pair reporting an item selection direction and item updates with their load info.
 */
package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;

public interface ContentListener {
    void onItemSelected(Direction direction);

    void onItemsUpdated(LoadInfo loadInfo);
}
