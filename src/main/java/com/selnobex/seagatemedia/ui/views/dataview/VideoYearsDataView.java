/*
 * Supplies the year-specific parts of a data view over ListItem entries, which the base class
 * calls to create a view holder per item type and to bind an entry at a position. Only the
 * VIDEO_YEARS_ITEM type yields a holder. Its layout depends on the view mode and sends clicks and
 * long clicks to the shared listeners, and binding gives the adapter's entry to the holder and,
 * for the year layout, to the layout as a ListItem.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.VideoYearItemLayout;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ListItem;

/**
 * Video Years view.
 */
public class VideoYearsDataView extends AbstractDataView<ListItem> {

	public VideoYearsDataView(Context context) {
		super(context);
	}

	/**
	 * Constructor for inflating the view from XML with attributes.
	 */
	public VideoYearsDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
	                                                       int viewModeIndex, ViewMode viewMode) {
		// Delegates with position -1, since the four-argument version never reads the position.
		return onCreateSpecificViewHolder(parent, viewModeIndex, viewMode, -1);
	}

	/**
	 * Inflates video years item layout
	 *
	 * @param parent
	 * @param viewModeIndex
	 * @param viewMode
	 * @return - new GenericViewHolder, or null for other item types
	 */
	@Override
	protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
	                                                       int viewModeIndex, ViewMode viewMode, int position) {
		GenericViewHolder holder = null;
		// viewModeIndex is used as an ItemType ordinal, so an index outside the enum's range
		// throws.
		BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewModeIndex];
		switch (type) {
			// Every other item type skips the switch and the method returns null.
			case VIDEO_YEARS_ITEM:
				// attachToRoot is false, so the parent only supplies layout params and inflate
				// returns the item view that is cast here.
				VideoYearItemLayout view = (VideoYearItemLayout) inflater
						.inflate(
								LayoutResolver.videoYearItemLayout(
										viewMode),
								parent, false);
				view.setOnClickListener(onItemClickListener);
				view.setOnLongClickListener(onItemLongClickedListener);
				holder = new GenericViewHolder(view);
				break;
		}
		return holder;
	}

	@Override
	protected void onBindSpecificViewHolder(
			AbstractDataView<ListItem>.DataAdapter adapter,
			GenericViewHolder holder, int position) {
		FileEntry entry = adapter.getItem(position);
		// A null entry leaves the holder as it was.
		if (entry != null) {
			holder.setData(entry, dataDisplayType);
			View view = holder.getHolderView();
			// Only the year layout receives the value, cast to ListItem, so entries reaching it
			// must be ListItems.
			if (view instanceof VideoYearItemLayout) {
				((VideoYearItemLayout) view).setValue((ListItem) entry);
			}
		}
	}
}
