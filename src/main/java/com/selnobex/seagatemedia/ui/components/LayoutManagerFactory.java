/*
 * Picks the RecyclerView layout manager for a view mode: a vertical list for LIST and an
 * auto-fitting grid for GRID. Any other mode is logged as a warning and the method returns null,
 * so callers must handle a missing manager.
 */
package com.selnobex.seagatemedia.ui.components;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.util.logging.Level;

public class LayoutManagerFactory {
    private static final String logTag = "a";

    public static RecyclerView.LayoutManager createLayoutManager(Context context,
                                                                 ViewMode viewMode) {
        // With no content type, a grid always uses the photo item width.
        return createLayoutManager(context, viewMode, null);
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context,
                                                                 ViewMode viewMode,
                                                                 ContentListType contentType) {
        RecyclerView.LayoutManager layoutManager = null;
        switch (viewMode) {
            case LIST:
                layoutManager = new LinearLayoutManager(context);
                break;
            case GRID:
                // Only the two moment content types get square items; null and every other type
                // get photo-sized items.
                boolean squareItems = (contentType != null) && (contentType == ContentListType.MEDIA_MOMENTS
                                                                || contentType == ContentListType.MEDIA_MOMENT_DETAILS);

                layoutManager = new AutoFitGridLayoutManager(context, squareItems);
                break;
            default:
                AppLogger.getInstance().log(logTag, Level.WARNING,
                        "Unknown displayType, " + viewMode);
        }
        return layoutManager;
    }
}
