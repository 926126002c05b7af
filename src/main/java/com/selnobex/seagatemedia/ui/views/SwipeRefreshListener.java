/*
 * Refresh listener for a SwipeRefreshLayout whose onRefresh does nothing.
 */
package com.selnobex.seagatemedia.ui.views;

import android.support.v4.widget.SwipeRefreshLayout;

public class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh() {
    }
}
